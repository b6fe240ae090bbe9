/*
 * Fills InviteFragment's four view fields by looking up each id in the given root view, with each
 * lookup required and type-checked. unbind nulls the fields and the target, so a second call
 * throws IllegalStateException.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public class InviteFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards marks the bindings as cleared.
   */
  private InviteFragment target;

  public InviteFragment_ViewBinding(InviteFragment target, View source) {
    this.target = target;

    // ButterKnife's findRequiredViewAsType fails when the id is missing or the view has another
    // type, and the quoted field name goes into that error message.
    target.ivInvite = Utils.findRequiredViewAsType(source, R.id.ivInvite, "field 'ivInvite'", ImageView.class);
    target.tvInviteTitle = Utils.findRequiredViewAsType(source, R.id.tvInviteTitle, "field 'tvInviteTitle'", TextView.class);
    target.tvInviteText = Utils.findRequiredViewAsType(source, R.id.tvInviteText, "field 'tvInviteText'", TextView.class);
    target.tvInvite = Utils.findRequiredViewAsType(source, R.id.tvInvite, "field 'tvInvite'", TextView.class);
  }

  @Override
  public void unbind() {
    InviteFragment target = this.target;
    // Reading the target first and then clearing it means a second unbind call reaches the throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivInvite = null;
    target.tvInviteTitle = null;
    target.tvInviteText = null;
    target.tvInvite = null;
  }
}
