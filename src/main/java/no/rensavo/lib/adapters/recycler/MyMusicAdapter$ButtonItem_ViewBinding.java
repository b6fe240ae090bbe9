/*
 * Connects a ButtonItem row's logo, subheader text and right-hand icon to the views with matching
 * ids when the binding is built. Each lookup is required and typed, so a missing id or a view of
 * the wrong class fails right here. unbind() nulls all three fields again.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class MyMusicAdapter$ButtonItem_ViewBinding implements Unbinder {
  private MyMusicAdapter.ButtonItem target;

  public MyMusicAdapter$ButtonItem_ViewBinding(MyMusicAdapter.ButtonItem target, View source) {
    this.target = target;

    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
    target.txtSubheader = Utils.findRequiredViewAsType(source, R.id.txtSubheader, "field 'txtSubheader'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.ivRight, "field 'ivRight'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyMusicAdapter.ButtonItem target = this.target;
    // Because target is nulled before the fields are cleared, a second unbind throws instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLogo = null;
    target.txtSubheader = null;
    target.ivRight = null;
  }
}
