/*
 * Connects a SearchAdapter.AlbumItem holder to its row layout: the constructor finds each required
 * child view by id, casts it and stores it in the holder's field, and unbind later drops those
 * references.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class SearchAdapter$AlbumItem_ViewBinding implements Unbinder {
  private SearchAdapter.AlbumItem target;

  /**
   * Each lookup fails with an error naming the quoted field when the id is missing from source or
   * the view there has another class.
   */
  public SearchAdapter$AlbumItem_ViewBinding(SearchAdapter.AlbumItem target, View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
    target.imgOfflineIndicator = Utils.findRequiredViewAsType(source, R.id.imgOfflineIndicator, "field 'imgOfflineIndicator'", ImageView.class);
    target.txtAlbum = Utils.findRequiredViewAsType(source, R.id.txtAlbum, "field 'txtAlbum'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchAdapter.AlbumItem target = this.target;
    // A second unbind throws, since target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.ibContextMenu = null;
    target.imgOfflineIndicator = null;
    target.txtAlbum = null;
    target.txtArtist = null;
  }
}
