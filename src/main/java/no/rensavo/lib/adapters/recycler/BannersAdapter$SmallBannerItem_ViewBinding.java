/*
 * Finds the four views a small banner row needs (cover image, shadow, title and root layout) in
 * the row's view and assigns them to the BannersAdapter holder. unbind nulls all four so the
 * holder drops its view references.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class BannersAdapter$SmallBannerItem_ViewBinding implements Unbinder {
  private BannersAdapter.SmallBannerItem target;

  public BannersAdapter$SmallBannerItem_ViewBinding(BannersAdapter.SmallBannerItem target,
      View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    // vShadow is fetched without a type check because its field is a plain View.
    target.vShadow = Utils.findRequiredView(source, R.id.vShadow, "field 'vShadow'");
    target.txtBannerName = Utils.findRequiredViewAsType(source, R.id.txtBannerName, "field 'txtBannerName'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BannersAdapter.SmallBannerItem target = this.target;
    // Only the first unbind succeeds, and later calls throw because target is already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.vShadow = null;
    target.txtBannerName = null;
    target.rootView = null;
  }
}
