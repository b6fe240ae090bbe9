/*
 * Looks up the six views of a BioItem holder in an inflated row by resource id, casts each to its
 * field's type and stores it in the holder, and unbind later sets those fields back to null. The
 * constructor must get a view that holds every listed id, because each lookup is a required one.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class ArtistAlbumAdapter$BioItem_ViewBinding implements Unbinder {
  private ArtistAlbumAdapter.BioItem target;

  public ArtistAlbumAdapter$BioItem_ViewBinding(ArtistAlbumAdapter.BioItem target, View source) {
    this.target = target;

    // The quoted field name only feeds the error message Butterknife raises when the id is missing
    // or the view has another type.
    target.txtSubheader = Utils.findRequiredViewAsType(source, R.id.txtSubheader, "field 'txtSubheader'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tvContent, "field 'tvContent'", TextView.class);
    target.ibContent = Utils.findRequiredViewAsType(source, R.id.ibContent, "field 'ibContent'", ImageView.class);
    target.rlBeat = Utils.findRequiredViewAsType(source, R.id.rlBeat, "field 'rlBeat'", RelativeLayout.class);
    target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
    target.rlLastFM = Utils.findRequiredViewAsType(source, R.id.rlLastFM, "field 'rlLastFM'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ArtistAlbumAdapter.BioItem target = this.target;
    // target is set to null before the fields are cleared, so a second unbind hits this check and
    // throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtSubheader = null;
    target.tvContent = null;
    target.ibContent = null;
    target.rlBeat = null;
    target.tvSummary = null;
    target.rlLastFM = null;
  }
}
