/*
 * Attaches the five view fields of an AlbumsAdapter.AlbumItem holder to views looked up by id
 * inside the given source view, and later sets them back to null. The constructor fills the
 * fields, and unbind releases them and detaches the holder.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class AlbumsAdapter$AlbumItem_ViewBinding implements Unbinder {
  private AlbumsAdapter.AlbumItem target;

  public AlbumsAdapter$AlbumItem_ViewBinding(AlbumsAdapter.AlbumItem target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType fails at construction if the id is missing or the view has
    // another type. The quoted field name appears in the error message.
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.imgOfflineIndicator = Utils.findRequiredViewAsType(source, R.id.imgOfflineIndicator, "field 'imgOfflineIndicator'", ImageView.class);
    target.txtAlbum = Utils.findRequiredViewAsType(source, R.id.txtAlbum, "field 'txtAlbum'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AlbumsAdapter.AlbumItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.imgOfflineIndicator = null;
    target.txtAlbum = null;
    target.txtArtist = null;
    target.ibContextMenu = null;
  }
}
