/*
 * Connects a track row holder to ten child views of its layout. These include a drag grip, cover,
 * offline indicator, text fields and the context menu button. The constructor fills the holder's
 * fields, and unbind clears them once.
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

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

public final class BatchDataAdapter$TrackItem_ViewBinding implements Unbinder {
  private BatchDataAdapter.TrackItem target;

  public BatchDataAdapter$TrackItem_ViewBinding(BatchDataAdapter.TrackItem target, View source) {
    this.target = target;

    // The drag-and-drop grip is looked up as the GripView class from the listviewanimations
    // library. The lookup throws if the view has another class.
    target.listRowDraganddropTouchview = Utils.findRequiredViewAsType(source, R.id.list_row_draganddrop_touchview, "field 'listRowDraganddropTouchview'", GripView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    // vShadow is fetched without a type check because the holder declares it as a plain View.
    target.vShadow = Utils.findRequiredView(source, R.id.vShadow, "field 'vShadow'");
    target.imgOfflineIndicator = Utils.findRequiredViewAsType(source, R.id.imgOfflineIndicator, "field 'imgOfflineIndicator'", ImageView.class);
    target.txtTrackName = Utils.findRequiredViewAsType(source, R.id.txtTrackName, "field 'txtTrackName'", TextView.class);
    target.txtTrackSubtitle = Utils.findRequiredViewAsType(source, R.id.txtTrackSubtitle, "field 'txtTrackSubtitle'", TextView.class);
    target.txtArtist = Utils.findRequiredViewAsType(source, R.id.txtArtist, "field 'txtArtist'", TextView.class);
    target.imgRemove = Utils.findRequiredViewAsType(source, R.id.imgRemove, "field 'imgRemove'", ImageView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
  }

  @Override
  public void unbind() {
    BatchDataAdapter.TrackItem target = this.target;
    // Calling unbind a second time throws, because target is nulled before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
    target.ibContextMenu = null;
  }
}
