/*
 * Fills LocalFilesActivity's bound view fields by looking each one up by id, and clears them again
 * on unbind. The one-argument constructor searches the activity window's decor view. Each lookup
 * requires the view to exist and have the stated type, and fails otherwise, with the quoted field
 * name in the message. unbind nulls both the target and every field. A second call throws because
 * the target is already null.
 */
package no.rensavo.lib.activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public class LocalFilesActivity_ViewBinding implements Unbinder {
  private LocalFilesActivity target;

  public LocalFilesActivity_ViewBinding(LocalFilesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LocalFilesActivity_ViewBinding(LocalFilesActivity target, View source) {
    this.target = target;

    target.txtMessage = Utils.findRequiredViewAsType(source, R.id.txtMessage, "field 'txtMessage'", TextView.class);
    target.rvLocalFiles = Utils.findRequiredViewAsType(source, R.id.rvLocalFiles, "field 'rvLocalFiles'", RecyclerView.class);
    target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rlRoot, "field 'rlRoot'", RelativeLayout.class);
    target.compactPlayer = Utils.findRequiredViewAsType(source, R.id.compactPlayer, "field 'compactPlayer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    LocalFilesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtMessage = null;
    target.rvLocalFiles = null;
    target.rlEmpty = null;
    target.swipeRefreshLayout = null;
    target.rlRoot = null;
    target.compactPlayer = null;
  }
}
