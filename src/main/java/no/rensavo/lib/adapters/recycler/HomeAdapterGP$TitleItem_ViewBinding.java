/*
 * Ties a TitleItem holder to its single heading TextView, and releases it in unbind().
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class HomeAdapterGP$TitleItem_ViewBinding implements Unbinder {
  private HomeAdapterGP.TitleItem target;

  public HomeAdapterGP$TitleItem_ViewBinding(HomeAdapterGP.TitleItem target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeAdapterGP.TitleItem target = this.target;
    // unbind may run once. A later call finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
