/*
 * Connects a banner row's title view to its BannerItem holder and later disconnects it: the
 * constructor finds R.id.tvTitle in the row view and stores it in target.tvTitle, and unbind
 * clears that field.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class TrendingBannersAdapter$BannerItem_ViewBinding implements Unbinder {
  private TrendingBannersAdapter.BannerItem target;

  @UiThread
  public TrendingBannersAdapter$BannerItem_ViewBinding(TrendingBannersAdapter.BannerItem target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    TrendingBannersAdapter.BannerItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field makes any later unbind call throw.
    this.target = null;

    target.tvTitle = null;
  }
}
