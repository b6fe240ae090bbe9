/*
 * Ties an AlbumItem holder to its row views. The constructor finds the cover image, menu button,
 * offline indicator, title and notes views by id inside source and stores them in the holder's
 * fields. unbind() sets those fields back to null and may run only once.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class HomeAdapterGP$AlbumItem_ViewBinding implements Unbinder {
  private HomeAdapterGP.AlbumItem target;

  public HomeAdapterGP$AlbumItem_ViewBinding(HomeAdapterGP.AlbumItem target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from source or the view
    // found has another type.
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
    target.imgOfflineIndicator = Utils.findRequiredViewAsType(source, R.id.imgOfflineIndicator, "field 'imgOfflineIndicator'", ImageView.class);
    target.txtAlbum = Utils.findRequiredViewAsType(source, R.id.txtAlbum, "field 'txtAlbum'", TextView.class);
    target.txtNotes = Utils.findRequiredViewAsType(source, R.id.txtNotes, "field 'txtNotes'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeAdapterGP.AlbumItem target = this.target;
    // A second unbind finds target already null and throws here rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.ibContextMenu = null;
    target.imgOfflineIndicator = null;
    target.txtAlbum = null;
    target.txtNotes = null;
  }
}
