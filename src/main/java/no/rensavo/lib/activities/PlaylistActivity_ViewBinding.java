/*
 * Looks up seven views of a PlaylistActivity by id and stores them in the activity's fields, then
 * sets those fields back to null on unbind. Binding happens in the constructor, and unbind can run
 * only once per binding object.
 */
package no.rensavo.lib.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public class PlaylistActivity_ViewBinding implements Unbinder {
    private PlaylistActivity target;

    public PlaylistActivity_ViewBinding(PlaylistActivity target) {
        // Without a given source view, the lookups search the activity window's decor view, so the
        // activity's content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public PlaylistActivity_ViewBinding(PlaylistActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view is not of the given class, naming
        // the quoted field in the error.
        target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
        target.rvPlaylist = Utils.findRequiredViewAsType(source, R.id.rvPlaylist, "field 'rvPlaylist'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.contentLayoutStub = Utils.findRequiredViewAsType(source, R.id.contentLayoutStub, "field 'contentLayoutStub'", LinearLayout.class);
        target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
        target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rlRoot, "field 'rlRoot'", RelativeLayout.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    }

    @Override
    public void unbind() {
        PlaylistActivity target = this.target;
        // A second unbind call fails here, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtMessage = null;
        target.rvPlaylist = null;
        target.swipeRefreshLayout = null;
        target.contentLayoutStub = null;
        target.rlEmpty = null;
        target.rlRoot = null;
        target.tvEmpty = null;
    }
}
