/*
 * Fills and later clears the single title text field of a section title row holder.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class BatchDataAdapter$TitleItem_ViewBinding implements Unbinder {
  private BatchDataAdapter.TitleItem target;

  public BatchDataAdapter$TitleItem_ViewBinding(BatchDataAdapter.TitleItem target, View source) {
    this.target = target;

    // This uses the same tvTitle id as the see-all row, since both row kinds inflate the same
    // layout.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    BatchDataAdapter.TitleItem target = this.target;
    // A second unbind throws because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
  }
}
