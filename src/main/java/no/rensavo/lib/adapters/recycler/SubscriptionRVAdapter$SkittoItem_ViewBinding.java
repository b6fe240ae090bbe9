/*
 * Connects the SkittoItem holder's single title TextView to the row view by id and fails at once
 * if it is missing. unbind clears it again, and may be called only once, because the first call
 * drops the holder reference.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

@SuppressWarnings("unchecked")
public final class SubscriptionRVAdapter$SkittoItem_ViewBinding implements Unbinder {
    private SubscriptionRVAdapter.SkittoItem target;

    public SubscriptionRVAdapter$SkittoItem_ViewBinding(SubscriptionRVAdapter.SkittoItem target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        SubscriptionRVAdapter.SkittoItem target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
    }
}
