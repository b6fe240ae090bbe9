/*
 * Looks up the imgCover ImageView inside an endless banner row and stores it on the holder, and
 * unbind clears that field so the holder stops referencing the view.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class EndlessBannersAdapter$BannerItem_ViewBinding implements Unbinder {
  private EndlessBannersAdapter.BannerItem target;

  public EndlessBannersAdapter$BannerItem_ViewBinding(EndlessBannersAdapter.BannerItem target,
      View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
  }

  @Override
  public void unbind() {
    EndlessBannersAdapter.BannerItem target = this.target;
    // Clearing target first makes unbind one-shot, so any second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
  }
}
