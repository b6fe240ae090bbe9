/*
 * Looks up the five text views of a SubscriptionItem row by id and stores them on the holder, then
 * nulls them in unbind. Construction fails at once if any id is missing or belongs to a view of
 * another type, so the row layout must contain all five as TextViews.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

@SuppressWarnings("unchecked")
public final class SubscriptionRVAdapter$SubscriptionItem_ViewBinding implements Unbinder {
    private SubscriptionRVAdapter.SubscriptionItem target;

    public SubscriptionRVAdapter$SubscriptionItem_ViewBinding(SubscriptionRVAdapter.SubscriptionItem target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tvSubtitle, "field 'tvSubtitle'", TextView.class);
        target.tvCost = Utils.findRequiredViewAsType(source, R.id.tvCost, "field 'tvCost'", TextView.class);
        target.tvPeriod = Utils.findRequiredViewAsType(source, R.id.tvPeriod, "field 'tvPeriod'", TextView.class);
        target.tvPlus = Utils.findRequiredViewAsType(source, R.id.tvPlus, "field 'tvPlus'", TextView.class);
    }

    @Override
    public void unbind() {
        SubscriptionRVAdapter.SubscriptionItem target = this.target;
        // Guards against a second unbind: the holder reference is cleared right after this check,
        // so a repeat call throws instead of touching the holder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvSubtitle = null;
        target.tvCost = null;
        target.tvPeriod = null;
        target.tvPlus = null;
    }
}
