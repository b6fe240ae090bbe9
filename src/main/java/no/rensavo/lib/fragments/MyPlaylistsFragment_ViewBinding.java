/*
 * Finds each of the seven views the fragment marks with @BindView in the inflated layout and
 * stores them in its fields, then clears them all again on unbind. Every lookup is required, so a
 * layout missing any of these ids fails at bind time, and the error names the field.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public class MyPlaylistsFragment_ViewBinding implements Unbinder {
    private MyPlaylistsFragment target;

    public MyPlaylistsFragment_ViewBinding(MyPlaylistsFragment target, View source) {
        this.target = target;

        target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
        target.rvFavourite = Utils.findRequiredViewAsType(source, R.id.rvFavourite, "field 'rvFavourite'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
        target.etFilter = Utils.findRequiredViewAsType(source, R.id.etFilter, "field 'etFilter'", EditText.class);
        target.rlFilter = Utils.findRequiredViewAsType(source, R.id.rlFilter, "field 'rlFilter'", RelativeLayout.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    }

    @Override
    public void unbind() {
        MyPlaylistsFragment target = this.target;
        // unbind may run only once; the target is cleared first, so a second call throws instead
        // of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the fragment's references to the old view tree.
        target.txtMessage = null;
        target.rvFavourite = null;
        target.swipeRefreshLayout = null;
        target.rlEmpty = null;
        target.etFilter = null;
        target.rlFilter = null;
        target.tvEmpty = null;
    }
}
