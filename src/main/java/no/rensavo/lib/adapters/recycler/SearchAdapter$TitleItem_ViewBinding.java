/*
 * Connects a SearchAdapter.TitleItem section header to its layout, storing the subheader text, the
 * view-all link, the separator and the title container, and clears them in unbind.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class SearchAdapter$TitleItem_ViewBinding implements Unbinder {
  private SearchAdapter.TitleItem target;

  public SearchAdapter$TitleItem_ViewBinding(SearchAdapter.TitleItem target, View source) {
    this.target = target;

    target.txtSubheader = Utils.findRequiredViewAsType(source, R.id.txtSubheader, "field 'txtSubheader'", TextView.class);
    target.txtViewAll = Utils.findRequiredViewAsType(source, R.id.txtViewAll, "field 'txtViewAll'", TextView.class);
    // separator is kept as a plain View, so no cast is checked.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rlTitle, "field 'rlTitle'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SearchAdapter.TitleItem target = this.target;
    // Calling unbind twice throws, as target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtSubheader = null;
    target.txtViewAll = null;
    target.separator = null;
    target.rlTitle = null;
  }
}
