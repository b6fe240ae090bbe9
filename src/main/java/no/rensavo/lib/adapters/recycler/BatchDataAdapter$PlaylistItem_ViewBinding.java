/*
 * Connects a playlist row holder to its layout. It fills the same fields as the album row plus the
 * llTitle container. unbind nulls them all and can run only once per binding.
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

public final class BatchDataAdapter$PlaylistItem_ViewBinding implements Unbinder {
  private BatchDataAdapter.PlaylistItem target;

  public BatchDataAdapter$PlaylistItem_ViewBinding(BatchDataAdapter.PlaylistItem target, View source) {
    this.target = target;

    // The playlist row uses the same ids as the album row because both inflate the same grid
    // layout. Each lookup throws if an id is missing or has the wrong class.
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.txtAlbum = Utils.findRequiredViewAsType(source, R.id.txtAlbum, "field 'txtAlbum'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.llTitle = Utils.findRequiredViewAsType(source, R.id.llTitle, "field 'llTitle'", LinearLayout.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
  }

  @Override
  public void unbind() {
    BatchDataAdapter.PlaylistItem target = this.target;
    // Once target is null, any further unbind throws rather than touching the holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.txtAlbum = null;
    target.txtArtist = null;
    target.llTitle = null;
    target.ibContextMenu = null;
  }
}
