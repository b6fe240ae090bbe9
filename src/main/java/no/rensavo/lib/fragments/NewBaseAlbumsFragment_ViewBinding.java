/*
 * Connects NewBaseAlbumsFragment's view fields to the views in an inflated root, and clears them
 * on unbind. Each lookup goes through findRequiredViewAsType, which fails if the id is missing or
 * has a different type.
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

public class NewBaseAlbumsFragment_ViewBinding implements Unbinder {
  private NewBaseAlbumsFragment target;

  public NewBaseAlbumsFragment_ViewBinding(NewBaseAlbumsFragment target, View source) {
    this.target = target;

    // The text strings only name the field in the error raised when a lookup fails.
    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
    target.rvAlbums = Utils.findRequiredViewAsType(source, R.id.rvAlbums, "field 'rvAlbums'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
  }

  @Override
  public void unbind() {
    NewBaseAlbumsFragment target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the fragment stops referring to views from the old layout.
    target.txtMessage = null;
    target.rvAlbums = null;
    target.swipeRefreshLayout = null;
    target.rlEmpty = null;
    target.tvEmpty = null;
  }
}
