/*
 * Binds the tvTitle text view of the item_title layout onto a FilteredDataAdapter.TitleItem holder
 * and nulls it on unbind. A second unbind throws, because the target reference is already null.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class FilteredDataAdapter$TitleItem_ViewBinding implements Unbinder {
  private FilteredDataAdapter.TitleItem target;

  public FilteredDataAdapter$TitleItem_ViewBinding(FilteredDataAdapter.TitleItem target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    FilteredDataAdapter.TitleItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
