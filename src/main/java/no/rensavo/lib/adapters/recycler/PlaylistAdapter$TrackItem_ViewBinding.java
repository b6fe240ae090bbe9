/*
 * Binds the eleven views of a playlist track row into the TrackItem holder's fields and releases
 * them again. The constructor finds each view in the row layout by id. All but vShadow are cast to
 * the declared widget type, including the drag grip view. unbind() nulls every field and may be
 * called only once, after which the binding no longer holds the holder.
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

public final class PlaylistAdapter$TrackItem_ViewBinding implements Unbinder {
  private PlaylistAdapter.TrackItem target;

  /**
   * Because every lookup is required, the track row layout must provide all eleven ids, each with
   * a compatible view class, or the holder cannot be built.
   */
  public PlaylistAdapter$TrackItem_ViewBinding(PlaylistAdapter.TrackItem target, View source) {
    this.target = target;

    target.listRowDraganddropTouchview = Utils.findRequiredViewAsType(source, R.id.list_row_draganddrop_touchview, "field 'listRowDraganddropTouchview'", GripView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    // vShadow is looked up as a plain View with no type check, so any view class with this id is
    // accepted.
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
    // Copying the target into a local before nulling this.target lets the method clear the
    // holder's fields even though the instance field is already gone.
    PlaylistAdapter.TrackItem target = this.target;
    // A repeated unbind() on the same binding hits this check, because the first call left target
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
