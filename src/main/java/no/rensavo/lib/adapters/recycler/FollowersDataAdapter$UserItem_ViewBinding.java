/*
 * Looks up each view of a follower row by resource id and stores it in the matching field of a
 * FollowersDataAdapter.UserItem, and clears those fields again in unbind(). All lookups run in the
 * constructor, so a layout that lacks one of the ids, or holds a view of another type there, fails
 * as soon as the holder is bound. unbind() can succeed once per instance: it drops its target
 * reference before nulling the fields, and a second call throws.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.GripView;

public final class FollowersDataAdapter$UserItem_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind(), so null here means the bindings are already
   * gone.
   */
  private FollowersDataAdapter.UserItem target;

  public FollowersDataAdapter$UserItem_ViewBinding(FollowersDataAdapter.UserItem target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the quoted field name goes into that error message.
    target.listRowDraganddropTouchview = Utils.findRequiredViewAsType(source, R.id.list_row_draganddrop_touchview, "field 'listRowDraganddropTouchview'", GripView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    // vShadow is a plain View, so it needs only the presence check and no cast.
    target.vShadow = Utils.findRequiredView(source, R.id.vShadow, "field 'vShadow'");
    target.imgOfflineIndicator = Utils.findRequiredViewAsType(source, R.id.imgOfflineIndicator, "field 'imgOfflineIndicator'", ImageView.class);
    target.btnFavourite = Utils.findRequiredViewAsType(source, R.id.btnFavourite, "field 'btnFavourite'", Button.class);
    target.imgRemove = Utils.findRequiredViewAsType(source, R.id.imgRemove, "field 'imgRemove'", ImageView.class);
    target.llButtons = Utils.findRequiredViewAsType(source, R.id.llButtons, "field 'llButtons'", LinearLayout.class);
    target.txtArtistName = Utils.findRequiredViewAsType(source, R.id.txtArtistName, "field 'txtArtistName'", TextView.class);
    target.txtArtistSubtitle = Utils.findRequiredViewAsType(source, R.id.txtArtistSubtitle, "field 'txtArtistSubtitle'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FollowersDataAdapter.UserItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind() hit the check above instead of nulling
    // fields a second time.
    this.target = null;

    target.listRowDraganddropTouchview = null;
    target.imgCover = null;
    target.vShadow = null;
    target.imgOfflineIndicator = null;
    target.btnFavourite = null;
    target.imgRemove = null;
    target.llButtons = null;
    target.txtArtistName = null;
    target.txtArtistSubtitle = null;
    target.rootView = null;
  }
}
