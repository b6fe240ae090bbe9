/*
 * Connects MySongsFragment's view fields to the views in an inflated root, and clears them again
 * on unbind. The constructor looks up each id with findRequiredViewAsType, which fails if the view
 * is missing or has a different type.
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

public class MySongsFragment_ViewBinding implements Unbinder {
  private MySongsFragment target;

  public MySongsFragment_ViewBinding(MySongsFragment target, View source) {
    this.target = target;

    // The text strings only name the field in the error raised when a lookup fails.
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
    MySongsFragment target = this.target;
    // unbind works only once; a second call throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored reference is dropped before the fields are cleared, so this binder no longer
    // holds on to the fragment.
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
