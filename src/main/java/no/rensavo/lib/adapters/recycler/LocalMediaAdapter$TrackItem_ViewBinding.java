/*
 * Looks up each view of a local-track row by resource id and stores it in the matching field of a
 * LocalMediaAdapter.TrackItem, and clears those fields again in unbind(). Every lookup in the
 * constructor is required, so a missing id or a view of the wrong class fails when the holder is
 * bound. unbind() succeeds once per instance; the nulled target marks it done and a second call
 * throws.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

public final class LocalMediaAdapter$TrackItem_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which uses a null value to detect a repeated call.
   */
  private LocalMediaAdapter.TrackItem target;

  public LocalMediaAdapter$TrackItem_ViewBinding(LocalMediaAdapter.TrackItem target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a GripView; the quoted text names the field in
    // that error.
    target.listRowDraganddropTouchview = Utils.findRequiredViewAsType(source, R.id.list_row_draganddrop_touchview, "field 'listRowDraganddropTouchview'", GripView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    // vShadow is typed as View, so only its presence is checked.
    target.vShadow = Utils.findRequiredView(source, R.id.vShadow, "field 'vShadow'");
    target.imgOfflineIndicator = Utils.findRequiredViewAsType(source, R.id.imgOfflineIndicator, "field 'imgOfflineIndicator'", ImageView.class);
    target.txtTrackName = Utils.findRequiredViewAsType(source, R.id.txtTrackName, "field 'txtTrackName'", TextView.class);
    target.txtTrackSubtitle = Utils.findRequiredViewAsType(source, R.id.txtTrackSubtitle, "field 'txtTrackSubtitle'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.imgRemove = Utils.findRequiredViewAsType(source, R.id.imgRemove, "field 'imgRemove'", ImageView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    LocalMediaAdapter.TrackItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a later unbind() fails the check instead of repeating the
    // work.
    this.target = null;

    target.listRowDraganddropTouchview = null;
    target.imgCover = null;
    target.vShadow = null;
    target.imgOfflineIndicator = null;
    target.txtTrackName = null;
    target.txtTrackSubtitle = null;
    target.txtArtist = null;
    target.imgRemove = null;
    target.rootView = null;
  }
}
