/*
 * Connects the eight views of a user-event row to a UserEventsDataAdapter.UserItem holder and
 * disconnects them again. The constructor looks each id up in the row view and assigns it to the
 * matching holder field, failing if a view is missing or of the wrong class; unbind sets the same
 * fields to null.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class UserEventsDataAdapter$UserItem_ViewBinding implements Unbinder {
  private UserEventsDataAdapter.UserItem target;

  @UiThread
  public UserEventsDataAdapter$UserItem_ViewBinding(UserEventsDataAdapter.UserItem target,
      View source) {
    this.target = target;

    // The separator is kept as a plain View, so only its presence is checked, not its class.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
    target.txtSubheader = Utils.findRequiredViewAsType(source, R.id.txtSubheader, "field 'txtSubheader'", TextView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rlTitle, "field 'rlTitle'", RelativeLayout.class);
    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ImageView.class);
    target.ibContextMenu = Utils.findRequiredViewAsType(source, R.id.ibContextMenu, "field 'ibContextMenu'", ImageButton.class);
    target.txtArtistName = Utils.findRequiredViewAsType(source, R.id.txtArtistName, "field 'txtArtistName'", TextView.class);
    target.txtArtistSubtitle = Utils.findRequiredViewAsType(source, R.id.txtArtistSubtitle, "field 'txtArtistSubtitle'", TextView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    UserEventsDataAdapter.UserItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target before the fields makes a second unbind throw instead of clearing twice.
    this.target = null;

    target.separator = null;
    target.txtSubheader = null;
    target.rlTitle = null;
    target.imgCover = null;
    target.ibContextMenu = null;
    target.txtArtistName = null;
    target.txtArtistSubtitle = null;
    target.rootView = null;
  }
}
