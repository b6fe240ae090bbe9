/*
 * Attaches the track row's views to an ArtistAdapter.TrackItem holder: the drag grip, cover,
 * shadow, offline indicator, title, subtitle, artist, remove icon, root layout and context-menu
 * button are found by id in the inflated row and stored on the holder, and unbind nulls the same
 * ten fields. The constructor throws if any id is missing or holds an unexpected view type, so the
 * row layout must carry all of them.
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

public final class ArtistAdapter$TrackItem_ViewBinding implements Unbinder {
  private ArtistAdapter.TrackItem target;

  public ArtistAdapter$TrackItem_ViewBinding(ArtistAdapter.TrackItem target, View source) {
    this.target = target;

    target.listRowDraganddropTouchview = Utils.findRequiredViewAsType(source, R.id.list_row_draganddrop_touchview, "field 'listRowDraganddropTouchview'", GripView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    // vShadow is declared as a plain View, so it is found without a type cast.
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
    // The target is read and cleared before the fields are nulled, so calling unbind twice throws
    // rather than silently succeeding.
    ArtistAdapter.TrackItem target = this.target;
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
