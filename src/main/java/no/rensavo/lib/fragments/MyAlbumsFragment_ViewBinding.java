/*
 * Assigns the fragment's seven bound view fields from an inflated view and later clears them. The
 * constructor looks up each id under source through Utils.findRequiredViewAsType, which throws if
 * a view is missing or has another type. unbind nulls the same fields and works once; a second
 * call throws IllegalStateException.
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

public class MyAlbumsFragment_ViewBinding implements Unbinder {
  private MyAlbumsFragment target;

  public MyAlbumsFragment_ViewBinding(MyAlbumsFragment target, View source) {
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
    MyAlbumsFragment target = this.target;
    // A null target marks an unbind that has already run. Clearing target before the fields is
    // what makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
