/*
 * Connects a SearchAdapter.PlaylistItem holder to its row layout: the constructor stores the
 * single cover, the four grid covers with their panel, the menu button, the offline indicator and
 * the name field, and unbind nulls them again.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class SearchAdapter$PlaylistItem_ViewBinding implements Unbinder {
  private SearchAdapter.PlaylistItem target;

  /**
   * Every id must be present in source with the named class, otherwise the lookup raises an error
   * quoting the field name.
   */
  public SearchAdapter$PlaylistItem_ViewBinding(SearchAdapter.PlaylistItem target, View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    // imgCover1 to imgCover4 are the four images the holder fills together when a playlist lists
    // four or more cover URLs.
    target.imgCover1 = Utils.findRequiredViewAsType(source, R.id.imgCover1, "field 'imgCover1'", ImageView.class);
    target.imgCover2 = Utils.findRequiredViewAsType(source, R.id.imgCover2, "field 'imgCover2'", ImageView.class);
    target.imgCover3 = Utils.findRequiredViewAsType(source, R.id.imgCover3, "field 'imgCover3'", ImageView.class);
    target.imgCover4 = Utils.findRequiredViewAsType(source, R.id.imgCover4, "field 'imgCover4'", ImageView.class);
    target.pnlCovers = Utils.findRequiredViewAsType(source, R.id.pnlCovers, "field 'pnlCovers'", RelativeLayout.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
    target.imgOfflineIndicator = Utils.findRequiredViewAsType(source, R.id.imgOfflineIndicator, "field 'imgOfflineIndicator'", ImageView.class);
    target.txtPlaylistName = Utils.findRequiredViewAsType(source, R.id.txtPlaylistName, "field 'txtPlaylistName'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchAdapter.PlaylistItem target = this.target;
    // The null check makes unbind one-shot: the first call clears target, and any later call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.imgCover1 = null;
    target.imgCover2 = null;
    target.imgCover3 = null;
    target.imgCover4 = null;
    target.pnlCovers = null;
    target.ibContextMenu = null;
    target.imgOfflineIndicator = null;
    target.txtPlaylistName = null;
  }
}
