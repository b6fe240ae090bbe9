/*
 * Binds the single tvTitle text view onto a FilteredDataAdapter.SeeAllItem holder and clears it on
 * unbind. The item_title layout is shared with the title holder, so both bind the same id.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class FilteredDataAdapter$SeeAllItem_ViewBinding implements Unbinder {
  private FilteredDataAdapter.SeeAllItem target;

  public FilteredDataAdapter$SeeAllItem_ViewBinding(FilteredDataAdapter.SeeAllItem target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    FilteredDataAdapter.SeeAllItem target = this.target;
    // Only one unbind per binding is accepted.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
