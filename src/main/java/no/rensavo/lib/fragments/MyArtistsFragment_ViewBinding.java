/*
 * Connects a MyArtistsFragment to its inflated layout: the constructor looks up each view by id
 * inside source, checks its type and stores it in the matching fragment field. unbind later sets
 * every one of those fields back to null. findRequiredViewAsType throws, using the given field
 * description, when a view is missing or has the wrong type, so the layout must contain all seven
 * ids.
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

public class MyArtistsFragment_ViewBinding implements Unbinder {
  private MyArtistsFragment target;

  public MyArtistsFragment_ViewBinding(MyArtistsFragment target, View source) {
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
    MyArtistsFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields so the binding no longer holds the fragment.
    this.target = null;

    target.txtMessage = null;
    target.rvFavourite = null;
    target.swipeRefreshLayout = null;
    target.rlEmpty = null;
    target.etFilter = null;
    target.rlFilter = null;
    target.tvEmpty = null;
  }
}
