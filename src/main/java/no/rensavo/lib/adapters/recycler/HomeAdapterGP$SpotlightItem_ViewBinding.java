/*
 * Ties a SpotlightItem holder to the single-item layout. The constructor finds the heading, the
 * right icon, the title bar and the large image by id in source and stores them. unbind() nulls
 * those four fields and clears the holder reference.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class HomeAdapterGP$SpotlightItem_ViewBinding implements Unbinder {
  private HomeAdapterGP.SpotlightItem target;

  public HomeAdapterGP$SpotlightItem_ViewBinding(HomeAdapterGP.SpotlightItem target, View source) {
    this.target = target;

    target.txtSubheader = Utils.findRequiredViewAsType(source, R.id.txtSubheader, "field 'txtSubheader'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.ivRight, "field 'ivRight'", ImageView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rlTitle, "field 'rlTitle'", RelativeLayout.class);
    // ivImage is a required lookup, so the constructor throws if the layout has no ImageView with
    // this id.
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.ivImage, "field 'ivImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeAdapterGP.SpotlightItem target = this.target;
    // A binding can be released only once. A second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtSubheader = null;
    target.ivRight = null;
    target.rlTitle = null;
    target.ivImage = null;
  }
}
