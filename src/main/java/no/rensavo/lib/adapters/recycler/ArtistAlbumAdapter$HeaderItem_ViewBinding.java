/*
 * Fills the five view fields of a HeaderItem from an inflated album header, finding each by id and
 * casting it to the field's type, and sets them back to null on unbind. The cover is cast to
 * ScalingImageView, so the layout must use that class for imgCover.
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

public final class ArtistAlbumAdapter$HeaderItem_ViewBinding implements Unbinder {
  private ArtistAlbumAdapter.HeaderItem target;

  public ArtistAlbumAdapter$HeaderItem_ViewBinding(ArtistAlbumAdapter.HeaderItem target, View source) {
    this.target = target;

    target.imgCover = Utils.findRequiredViewAsType(source, R.id.imgCover, "field 'imgCover'", ScalingImageView.class);
    target.ibPlay = Utils.findRequiredViewAsType(source, R.id.ibPlay, "field 'ibPlay'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.btnFavourite = Utils.findRequiredViewAsType(source, R.id.btnFavourite, "field 'btnFavourite'", Button.class);
  }

  @Override
  public void unbind() {
    ArtistAlbumAdapter.HeaderItem target = this.target;
    // Guards against a second unbind: this.target is cleared right after this check, so only the
    // first call reaches the field resets.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCover = null;
    target.ibPlay = null;
    target.tvTitle = null;
    target.tvDescription = null;
    target.btnFavourite = null;
  }
}
