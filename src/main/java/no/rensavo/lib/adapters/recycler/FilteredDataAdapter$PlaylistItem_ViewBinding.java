/*
 * Binds the playlist cell's cover image, the two texts, the title row and the context-menu button
 * onto a FilteredDataAdapter.PlaylistItem holder. The playlist cell uses the same grid layout as
 * albums, so the same ids appear here with llTitle added. unbind clears the reference and all five
 * fields and throws if called a second time.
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

public final class FilteredDataAdapter$PlaylistItem_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the single allowed unbind.
   */
  private FilteredDataAdapter.PlaylistItem target;

  public FilteredDataAdapter$PlaylistItem_ViewBinding(FilteredDataAdapter.PlaylistItem target,
      View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.txtAlbum = Utils.findRequiredViewAsType(source, R.id.txtAlbum, "field 'txtAlbum'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'llTitle'", LinearLayout.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
  }

  @Override
  public void unbind() {
    FilteredDataAdapter.PlaylistItem target = this.target;
    // Guards against a double unbind by failing loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.txtAlbum = null;
    target.txtArtist = null;
    target.llTitle = null;
    target.ibContextMenu = null;
  }
}
