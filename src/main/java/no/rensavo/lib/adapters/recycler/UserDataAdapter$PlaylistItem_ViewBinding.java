/*
 * Hooks the playlist grid row holder's five fields to views by id and releases them on unbind. It
 * reads the same cover, album, artist and menu ids as the album row plus a title container, so the
 * layout must carry all five ids.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class UserDataAdapter$PlaylistItem_ViewBinding implements Unbinder {
  private UserDataAdapter.PlaylistItem target;

  /**
   * A failed lookup for any id stops construction with an exception naming that field.
   */
  public UserDataAdapter$PlaylistItem_ViewBinding(UserDataAdapter.PlaylistItem target, View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.txtAlbum = Utils.findRequiredViewAsType(source, R.id.txtAlbum, "field 'txtAlbum'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'llTitle'", LinearLayout.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
  }

  @Override
  public void unbind() {
    UserDataAdapter.PlaylistItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this line, a second unbind throws at the null check.
    this.target = null;

    target.imgCover = null;
    target.txtAlbum = null;
    target.txtArtist = null;
    target.llTitle = null;
    target.ibContextMenu = null;
  }
}
