/*
 * Fills and later clears the single title text field of a see-all row holder.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class BatchDataAdapter$SeeAllItem_ViewBinding implements Unbinder {
  private BatchDataAdapter.SeeAllItem target;

  public BatchDataAdapter$SeeAllItem_ViewBinding(BatchDataAdapter.SeeAllItem target, View source) {
    this.target = target;

    // This throws if tvTitle is absent from the inflated layout or is not a TextView.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BatchDataAdapter.SeeAllItem target = this.target;
    // A repeated unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
