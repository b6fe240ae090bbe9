/*
 * Looks up the imgCover ImageView inside a banner row's view and stores it on the BannersAdapter
 * holder, and unbind clears that field so the holder stops referencing the view.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class BannersAdapter$BannerItem_ViewBinding implements Unbinder {
  private BannersAdapter.BannerItem target;

  public BannersAdapter$BannerItem_ViewBinding(BannersAdapter.BannerItem target, View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
  }

  @Override
  public void unbind() {
    BannersAdapter.BannerItem target = this.target;
    // Clearing target first makes unbind one-shot, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
  }
}
