/*
 * Looks up the album row's cover, album and artist texts and context-menu button by resource id in
 * the source view and stores them on the FilteredDataAdapter.AlbumItem holder. unbind nulls those
 * fields again and may run only once per binding.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class FilteredDataAdapter$AlbumItem_ViewBinding implements Unbinder {
  /**
   * Holder being filled; it is set to null on unbind, which marks the binding as cleared.
   */
  private FilteredDataAdapter.AlbumItem target;

  public FilteredDataAdapter$AlbumItem_ViewBinding(FilteredDataAdapter.AlbumItem target,
      View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.txtAlbum = Utils.findRequiredViewAsType(source, R.id.txtAlbum, "field 'txtAlbum'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
  }

  @Override
  public void unbind() {
    FilteredDataAdapter.AlbumItem target = this.target;
    // A second unbind fails here, so a clear happens at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.txtAlbum = null;
    target.txtArtist = null;
    target.ibContextMenu = null;
  }
}
