/*
 * Binds the five header views of a playlist screen into the HeaderItem holder's fields and clears
 * them again. The constructor looks up each view in the inflated header by id and casts it to the
 * field's type. unbind() hands the fields back as null and can run only once per binding.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

import no.rensavo.lib.views.ScalingImageView;

public final class PlaylistAdapter$HeaderItem_ViewBinding implements Unbinder {
  private PlaylistAdapter.HeaderItem target;

  /**
   * Each lookup is required, so the header layout must contain every one of these ids with a
   * matching view type or construction fails.
   */
  public PlaylistAdapter$HeaderItem_ViewBinding(PlaylistAdapter.HeaderItem target, View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ScalingImageView.class);
    target.ibPlay = Utils.findRequiredViewAsType(source, R.id.ibPlay, "field 'ibPlay'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.btnFavourite = Utils.findRequiredViewAsType(source, R.id.btnFavourite, "field 'btnFavourite'", Button.class);
  }

  @Override
  public void unbind() {
    PlaylistAdapter.HeaderItem target = this.target;
    // Clearing this.target before the fields means a second unbind() call finds null here and
    // throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.ibPlay = null;
    target.tvTitle = null;
    target.tvDescription = null;
    target.btnFavourite = null;
  }
}
