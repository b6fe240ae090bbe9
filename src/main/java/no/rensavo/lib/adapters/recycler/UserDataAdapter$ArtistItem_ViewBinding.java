/*
 * Connects the artist row holder's ten view fields to views located by id in its row layout, among
 * them a drag grip and a plain shadow view, and undoes the wiring on unbind. The layout passed as
 * source must hold every id. Unbind clears the holder's references once and throws if it is called
 * again.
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

public final class UserDataAdapter$ArtistItem_ViewBinding implements Unbinder {
  private UserDataAdapter.ArtistItem target;

  /**
   * Views are looked up in declaration order and assigned straight into the holder's
   * package-visible fields. A missing id or a view of the wrong class stops construction with an
   * exception that quotes the field name.
   */
  public UserDataAdapter$ArtistItem_ViewBinding(UserDataAdapter.ArtistItem target, View source) {
    this.target = target;

    target.listRowDraganddropTouchview = Utils.findRequiredViewAsType(source, R.id.list_row_draganddrop_touchview, "field 'listRowDraganddropTouchview'", GripView.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    // vShadow is looked up untyped, so any View subclass satisfies it.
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
    UserDataAdapter.ArtistItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call fail at the null check instead
    // of going on.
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
