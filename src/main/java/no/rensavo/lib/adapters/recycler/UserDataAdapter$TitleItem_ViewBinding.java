/*
 * Binds the section title holder's subheader, view-all label, separator and title container to
 * views by id, and clears them on unbind.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class UserDataAdapter$TitleItem_ViewBinding implements Unbinder {
  private UserDataAdapter.TitleItem target;

  /**
   * The separator is accepted as any View; the other three must match their declared classes or
   * construction fails with an exception naming the field.
   */
  public UserDataAdapter$TitleItem_ViewBinding(UserDataAdapter.TitleItem target, View source) {
    this.target = target;

    target.txtSubheader = Utils.findRequiredViewAsType(source, R.id.txtSubheader, "field 'txtSubheader'", TextView.class);
    target.txtViewAll = Utils.findRequiredViewAsType(source, R.id.txtViewAll, "field 'txtViewAll'", TextView.class);
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rlTitle, "field 'rlTitle'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    UserDataAdapter.TitleItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeat call throw above.
    this.target = null;

    target.txtSubheader = null;
    target.txtViewAll = null;
    target.separator = null;
    target.rlTitle = null;
  }
}
