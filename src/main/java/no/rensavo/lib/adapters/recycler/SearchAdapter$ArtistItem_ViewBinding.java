/*
 * Connects a SearchAdapter.ArtistItem holder to its row layout, filling ten view fields from
 * source in the constructor and clearing them again in unbind. The same ids, including the
 * GripView touch handle, are bound for UserItem, because SearchAdapter inflates one layout for
 * both holders.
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

public final class SearchAdapter$ArtistItem_ViewBinding implements Unbinder {
  private SearchAdapter.ArtistItem target;

  /**
   * Every lookup is required: a missing id or a view of another class stops construction with an
   * error naming the quoted field, so the layout passed as source must contain all ten ids.
   */
  public SearchAdapter$ArtistItem_ViewBinding(SearchAdapter.ArtistItem target, View source) {
    this.target = target;

    target.listRowDraganddropTouchview = Utils.findRequiredViewAsType(source, R.id.list_row_draganddrop_touchview, "field 'listRowDraganddropTouchview'", GripView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    // vShadow is looked up without a type check because the field is a plain View.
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
    // target is copied and cleared before the fields are nulled, so a repeat call hits the null
    // check and throws instead of clearing twice.
    SearchAdapter.ArtistItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
