/*
 * Attaches the album row's views to an ArtistAdapter.AlbumItem holder: the constructor looks up
 * the cover image, album and artist text and context-menu button by id in the inflated row and
 * stores them in the holder's fields, and unbind releases them. Each lookup throws if the row
 * lacks that id or holds another view type there.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class ArtistAdapter$AlbumItem_ViewBinding implements Unbinder {
  private ArtistAdapter.AlbumItem target;

  public ArtistAdapter$AlbumItem_ViewBinding(ArtistAdapter.AlbumItem target, View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.txtAlbum = Utils.findRequiredViewAsType(source, R.id.txtAlbum, "field 'txtAlbum'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ArtistAdapter.AlbumItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.txtAlbum = null;
    target.txtArtist = null;
    target.ibContextMenu = null;
  }
}
