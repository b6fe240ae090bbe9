/*
 * Ties a BannerItem holder to the banner layout. The constructor looks up the banner pager, its
 * circle indicator and the surrounding layout by id in source and stores them on the holder.
 * unbind() nulls the three fields and can run only once.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

import no.rensavo.lib.views.TabStripViewPager;
import no.rensavo.lib.views.pagerindicator.CirclePageIndicator;

public final class HomeAdapterGP$BannerItem_ViewBinding implements Unbinder {
  private HomeAdapterGP.BannerItem target;

  public HomeAdapterGP$BannerItem_ViewBinding(HomeAdapterGP.BannerItem target, View source) {
    this.target = target;

    // The found view must be a TabStripViewPager, or the lookup throws.
    target.vpTrackOfDay = Utils.findRequiredViewAsType(source, R.id.vpTrackOfDay, "field 'vpTrackOfDay'", TabStripViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CirclePageIndicator.class);
    target.llViewPager = Utils.findRequiredViewAsType(source, R.id.llViewPager, "field 'llViewPager'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    HomeAdapterGP.BannerItem target = this.target;
    // Calling unbind twice reaches this throw, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpTrackOfDay = null;
    target.indicator = null;
    target.llViewPager = null;
  }
}
