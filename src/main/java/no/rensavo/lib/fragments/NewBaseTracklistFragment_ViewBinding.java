/*
 * Connects NewBaseTracklistFragment's four view fields to the views in an inflated root, and
 * clears them on unbind. Each lookup uses findRequiredViewAsType, which fails if the id is missing
 * or has a different type.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public class NewBaseTracklistFragment_ViewBinding implements Unbinder {
  private NewBaseTracklistFragment target;

  public NewBaseTracklistFragment_ViewBinding(NewBaseTracklistFragment target, View source) {
    this.target = target;

    // The text strings only name the field in the error raised when a lookup fails.
    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
    target.rvTracks = Utils.findRequiredViewAsType(source, R.id.rvTracks, "field 'rvTracks'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NewBaseTracklistFragment target = this.target;
    // unbind may run only once; after that target is null and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the old layout's views.
    target.txtMessage = null;
    target.rvTracks = null;
    target.swipeRefreshLayout = null;
    target.rlEmpty = null;
  }
}
