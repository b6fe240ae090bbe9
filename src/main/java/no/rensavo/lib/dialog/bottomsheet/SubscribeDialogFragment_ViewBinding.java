/*
 * Binds the sixteen annotated view fields of SubscribeDialogFragment to views in a given layout,
 * and clears them again on unbind. The constructor runs when ButterKnife.bind is called: it looks
 * up each id and casts it to the field's type. unbind releases the target and nulls every field.
 */
package no.rensavo.lib.dialog.bottomsheet;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public class SubscribeDialogFragment_ViewBinding implements Unbinder {
  /**
   * The target is held only until unbind, and null marks the bindings as cleared.
   */
  private SubscribeDialogFragment target;

  @UiThread
  public SubscribeDialogFragment_ViewBinding(SubscribeDialogFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or has the wrong type, naming the field
    // in the message. A layout missing any of these views therefore fails at bind time rather than
    // on first use.
    target.tvTopText = Utils.findRequiredViewAsType(source, R.id.tvTopText, "field 'tvTopText'", AppCompatTextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", AppCompatTextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", AppCompatTextView.class);
    target.llSubtitles = Utils.findRequiredViewAsType(source, R.id.llSubtitles, "field 'llSubtitles'", LinearLayout.class);
    target.tvInterval = Utils.findRequiredViewAsType(source, R.id.tvInterval, "field 'tvInterval'", AppCompatTextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", AppCompatTextView.class);
    target.tvRenew = Utils.findRequiredViewAsType(source, R.id.tvRenew, "field 'tvRenew'", AppCompatTextView.class);
    target.switchRenew = Utils.findRequiredViewAsType(source, R.id.switchRenew, "field 'switchRenew'", SwitchCompat.class);
    target.llAutoRenew = Utils.findRequiredViewAsType(source, R.id.llAutoRenew, "field 'llAutoRenew'", RelativeLayout.class);
    target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", AppCompatTextView.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", AppCompatButton.class);
    target.btnConfirm = Utils.findRequiredViewAsType(source, R.id.btnConfirm, "field 'btnConfirm'", AppCompatButton.class);
    target.flTerms = Utils.findRequiredViewAsType(source, R.id.flTerms, "field 'flTerms'", FrameLayout.class);
    target.llRoot = Utils.findRequiredViewAsType(source, R.id.llRoot, "field 'llRoot'", LinearLayout.class);
    target.termsClose = Utils.findRequiredViewAsType(source, R.id.terms_close, "field 'termsClose'", ImageView.class);
    target.llTerms = Utils.findRequiredViewAsType(source, R.id.llTerms, "field 'llTerms'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscribeDialogFragment target = this.target;
    // A second unbind call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so the binder no longer holds the
    // fragment.
    this.target = null;

    // Nulling the fields drops the fragment's references to the old view tree. Code that touches
    // these fields after unbind gets null.
    target.tvTopText = null;
    target.tvName = null;
    target.tvDescription = null;
    target.llSubtitles = null;
    target.tvInterval = null;
    target.tvPrice = null;
    target.tvRenew = null;
    target.switchRenew = null;
    target.llAutoRenew = null;
    target.tvSummary = null;
    target.btnCancel = null;
    target.btnConfirm = null;
    target.flTerms = null;
    target.llRoot = null;
    target.termsClose = null;
    target.llTerms = null;
  }
}
