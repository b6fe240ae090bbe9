/*
 * Fills the eleven view fields of a TrackItem from an inflated track row and clears them on
 * unbind. Each lookup is by resource id and is required, so the row layout must contain all of
 * them or building the holder fails. The drag grip is cast to GripView and the root to
 * RelativeLayout, which match the field types in TrackItem.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

public final class ArtistAlbumAdapter$TrackItem_ViewBinding implements Unbinder {
  private ArtistAlbumAdapter.TrackItem target;

  public ArtistAlbumAdapter$TrackItem_ViewBinding(ArtistAlbumAdapter.TrackItem target,
      View source) {
    this.target = target;

    // The field name differs from the underscored resource id, and only the id decides which view
    // is found.
    target.listRowDraganddropTouchview = Utils.findRequiredViewAsType(source, R.id.list_row_draganddrop_touchview, "field 'listRowDraganddropTouchview'", GripView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    // vShadow is typed as a plain View, so this lookup only checks that the view is present and
    // does no cast.
    target.vShadow = Utils.findRequiredView(source, R.id.vShadow, "field 'vShadow'");
    target.imgOfflineIndicator = Utils.findRequiredViewAsType(source, R.id.imgOfflineIndicator, "field 'imgOfflineIndicator'", ImageView.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
    target.imgRemove = Utils.findRequiredViewAsType(source, R.id.imgRemove, "field 'imgRemove'", ImageView.class);
    target.llButtons = Utils.findRequiredViewAsType(source, R.id.llButtons, "field 'llButtons'", LinearLayout.class);
    target.txtTrackName = Utils.findRequiredViewAsType(source, R.id.txtTrackName, "field 'txtTrackName'", TextView.class);
    target.txtTrackSubtitle = Utils.findRequiredViewAsType(source, R.id.txtTrackSubtitle, "field 'txtTrackSubtitle'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ArtistAlbumAdapter.TrackItem target = this.target;
    // A cleared target means unbind has already run, and throwing here keeps unbind one-shot.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each holder reference is released, so the row's views can no longer be reached through this
    // holder.
    target.listRowDraganddropTouchview = null;
    target.imgCover = null;
    target.vShadow = null;
    target.imgOfflineIndicator = null;
    target.ibContextMenu = null;
    target.imgRemove = null;
    target.llButtons = null;
    target.txtTrackName = null;
    target.txtTrackSubtitle = null;
    target.txtArtist = null;
    target.rootView = null;
  }
}
