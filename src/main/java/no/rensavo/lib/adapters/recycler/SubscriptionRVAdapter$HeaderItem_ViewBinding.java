/*
 * Connects the header row holder of SubscriptionRVAdapter to its layout views and later lets go of
 * them. The constructor looks up six views by id in the inflated row and stores them in the
 * holder's fields. unbind clears those fields and drops the holder reference, and it may run only
 * once.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

@SuppressWarnings("unchecked")
public final class SubscriptionRVAdapter$HeaderItem_ViewBinding implements Unbinder {
    private SubscriptionRVAdapter.HeaderItem target;

    public SubscriptionRVAdapter$HeaderItem_ViewBinding(SubscriptionRVAdapter.HeaderItem target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from source or the view is not of the given
        // class, and the quoted string names the field in that error.
        target.imgLogo = Utils.findRequiredViewAsType(source, R.id.imgLogo, "field 'imgLogo'", ImageView.class);
        target.ivVip = Utils.findRequiredViewAsType(source, R.id.ivVip, "field 'ivVip'", ImageView.class);
        target.tvPlan = Utils.findRequiredViewAsType(source, R.id.tvPlan, "field 'tvPlan'", TextView.class);
        target.tvCurrentPlan = Utils.findRequiredViewAsType(source, R.id.tvCurrentPlan, "field 'tvCurrentPlan'", TextView.class);
        target.tvRemaining = Utils.findRequiredViewAsType(source, R.id.tvRemaining, "field 'tvRemaining'", TextView.class);
        target.rlText = Utils.findRequiredViewAsType(source, R.id.rlText, "field 'rlText'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        SubscriptionRVAdapter.HeaderItem target = this.target;
        // A second unbind finds target already null and fails here rather than clearing fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgLogo = null;
        target.ivVip = null;
        target.tvPlan = null;
        target.tvCurrentPlan = null;
        target.tvRemaining = null;
        target.rlText = null;
    }
}
