/*
 * Fills RadioFragment's five view fields from an inflated layout by id. Each lookup uses
 * findRequiredViewAsType, which throws if the view is absent or of another type. unbind clears
 * those fields and forgets the target. A second unbind throws IllegalStateException.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public class RadioFragment_ViewBinding implements Unbinder {
    private RadioFragment target;

    public RadioFragment_ViewBinding(RadioFragment target, View source) {
        this.target = target;

        target.rvListBanners = Utils.findRequiredViewAsType(source, R.id.rvListBanners, "field 'rvListBanners'", RecyclerView.class);
        target.rvBanners = Utils.findRequiredViewAsType(source, R.id.rvBanners, "field 'rvBanners'", RecyclerView.class);
        target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rlProgress, "field 'rlProgress'", RelativeLayout.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
        target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        RadioFragment target = this.target;
        // The target is nulled first, so this check turns a repeated unbind into an error rather
        // than a silent no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvListBanners = null;
        target.rvBanners = null;
        target.rlProgress = null;
        target.tvEmpty = null;
        target.rlEmpty = null;
    }
}
