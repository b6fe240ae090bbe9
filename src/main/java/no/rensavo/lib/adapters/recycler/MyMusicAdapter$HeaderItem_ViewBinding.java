/*
 * Connects a HeaderItem's subheader text and title layout to the views with the matching ids, and
 * fails at construction if either one is missing or of another type. unbind() clears the target
 * and both fields, and a second call throws.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class MyMusicAdapter$HeaderItem_ViewBinding implements Unbinder {
  private MyMusicAdapter.HeaderItem target;

  public MyMusicAdapter$HeaderItem_ViewBinding(MyMusicAdapter.HeaderItem target, View source) {
    this.target = target;

    target.txtSubheader = Utils.findRequiredViewAsType(source, R.id.txtSubheader, "field 'txtSubheader'", TextView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rlTitle, "field 'rlTitle'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MyMusicAdapter.HeaderItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind call hits the check above.
    this.target = null;

    target.txtSubheader = null;
    target.rlTitle = null;
  }
}
