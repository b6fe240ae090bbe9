/*
 * Ties a TrackItems holder to the shared section layout. The constructor finds both headings, the
 * right icon, the title bar and the horizontal list by id in source and places them in the
 * holder's fields. unbind() nulls all five fields and then refuses any further call.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

import org.lucasr.twowayview.TwoWayView;

public final class HomeAdapterGP$TrackItems_ViewBinding implements Unbinder {
  private HomeAdapterGP.TrackItems target;

  public HomeAdapterGP$TrackItems_ViewBinding(HomeAdapterGP.TrackItems target, View source) {
    this.target = target;

    target.txtSubheader = Utils.findRequiredViewAsType(source, R.id.txtSubheader, "field 'txtSubheader'", TextView.class);
    target.txtSubheader2 = Utils.findRequiredViewAsType(source, R.id.txtSubheader2, "field 'txtSubheader2'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.ivRight, "field 'ivRight'", ImageView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rlTitle, "field 'rlTitle'", RelativeLayout.class);
    // The TwoWayView found here later receives the tracks adapter and the saved scroll offset. A
    // missing id throws at construction.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", TwoWayView.class);
  }

  @Override
  public void unbind() {
    HomeAdapterGP.TrackItems target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields means the check above rejects every call after the first.
    this.target = null;

    target.txtSubheader = null;
    target.txtSubheader2 = null;
    target.ivRight = null;
    target.rlTitle = null;
    target.listView = null;
  }
}
