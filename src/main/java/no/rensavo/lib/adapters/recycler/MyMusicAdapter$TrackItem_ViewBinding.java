/*
 * Binds the eleven views of a TrackItem row to its fields by id when the binding is built, and
 * nulls them all again on unbind. Every lookup is required, so a layout that lacks any of these
 * ids fails at construction rather than leaving a null field. Only vShadow is fetched without a
 * type check and stays a plain View. The rest are cast to their declared widget classes, so a view
 * of the wrong kind also fails here.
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

public final class MyMusicAdapter$TrackItem_ViewBinding implements Unbinder {
  private MyMusicAdapter.TrackItem target;

  public MyMusicAdapter$TrackItem_ViewBinding(MyMusicAdapter.TrackItem target, View source) {
    this.target = target;

    // The grip handle is a ListViewAnimations GripView found under list_row_draganddrop_touchview,
    // an id that differs in form from the field name.
    target.listRowDraganddropTouchview = Utils.findRequiredViewAsType(source, R.id.list_row_draganddrop_touchview, "field 'listRowDraganddropTouchview'", GripView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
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
    MyMusicAdapter.TrackItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw on the check above instead of clearing
    // the fields twice.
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
