/*
 * Attaches the section title row's views to an ArtistAdapter.TitleItem holder and releases them
 * again in unbind.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class ArtistAdapter$TitleItem_ViewBinding implements Unbinder {
  private ArtistAdapter.TitleItem target;

  public ArtistAdapter$TitleItem_ViewBinding(ArtistAdapter.TitleItem target, View source) {
    this.target = target;

    target.txtSubheader = Utils.findRequiredViewAsType(source, R.id.txtSubheader, "field 'txtSubheader'", TextView.class);
    target.txtViewAll = Utils.findRequiredViewAsType(source, R.id.txtViewAll, "field 'txtViewAll'", TextView.class);
    // The separator is kept as a plain View, so it is looked up without the type check the other
    // lookups apply.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rlTitle, "field 'rlTitle'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ArtistAdapter.TitleItem target = this.target;
    // A second unbind finds the target already cleared and throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtSubheader = null;
    target.txtViewAll = null;
    target.separator = null;
    target.rlTitle = null;
  }
}
