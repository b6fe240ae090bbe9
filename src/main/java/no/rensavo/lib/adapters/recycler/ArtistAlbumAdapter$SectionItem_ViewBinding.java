/*
 * Binds the subheader, arrow image, title bar and horizontal TwoWayView of a SectionItem by id,
 * and clears all four on unbind.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

import org.lucasr.twowayview.TwoWayView;

public final class ArtistAlbumAdapter$SectionItem_ViewBinding implements Unbinder {
  private ArtistAlbumAdapter.SectionItem target;

  public ArtistAlbumAdapter$SectionItem_ViewBinding(ArtistAlbumAdapter.SectionItem target,
      View source) {
    this.target = target;

    target.txtSubheader = Utils.findRequiredViewAsType(source, R.id.txtSubheader, "field 'txtSubheader'", TextView.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.ivRight, "field 'ivRight'", ImageView.class);
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rlTitle, "field 'rlTitle'", RelativeLayout.class);
    // listView must be a TwoWayView in the layout, because SectionItem sets its orientation, item
    // margin and adapter through that type.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", TwoWayView.class);
  }

  @Override
  public void unbind() {
    ArtistAlbumAdapter.SectionItem target = this.target;
    // Only the first unbind succeeds, because the target is dropped on the next line and later
    // calls throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtSubheader = null;
    target.ivRight = null;
    target.rlTitle = null;
    target.listView = null;
  }
}
