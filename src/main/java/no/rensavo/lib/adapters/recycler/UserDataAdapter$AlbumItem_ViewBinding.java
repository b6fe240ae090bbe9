/*
 * Wires the album row holder's four view fields to views found by id in a row layout, and clears
 * them again on unbind. The constructor needs an inflated row, and unbind may run only once.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class UserDataAdapter$AlbumItem_ViewBinding implements Unbinder {
  private UserDataAdapter.AlbumItem target;

  /**
   * Each lookup throws an exception naming the field if source lacks the id or the view has
   * another class, so the layout must hold all four ids.
   */
  public UserDataAdapter$AlbumItem_ViewBinding(UserDataAdapter.AlbumItem target, View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.txtAlbum = Utils.findRequiredViewAsType(source, R.id.txtAlbum, "field 'txtAlbum'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
  }

  @Override
  public void unbind() {
    UserDataAdapter.AlbumItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first makes any repeated call fail at the null check above. The field
    // nulling below then leaves the holder with no references to its views.
    this.target = null;

    target.imgCover = null;
    target.txtAlbum = null;
    target.txtArtist = null;
    target.ibContextMenu = null;
  }
}
