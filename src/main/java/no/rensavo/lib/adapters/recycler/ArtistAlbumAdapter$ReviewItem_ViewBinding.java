/*
 * Finds the five views of a ReviewItem row by id, casts the score, publisher and text views to
 * their field types, and releases them on unbind by setting the holder's fields to null.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

public final class ArtistAlbumAdapter$ReviewItem_ViewBinding implements Unbinder {
  private ArtistAlbumAdapter.ReviewItem target;

  public ArtistAlbumAdapter$ReviewItem_ViewBinding(ArtistAlbumAdapter.ReviewItem target,
      View source) {
    this.target = target;

    // Every lookup is required, so a review layout that lacks any of these ids fails here, when
    // the holder is built, and not later at bind time.
    target.ivScore = Utils.findRequiredViewAsType(source, R.id.ivScore, "field 'ivScore'", ImageView.class);
    target.tvScore = Utils.findRequiredViewAsType(source, R.id.tvScore, "field 'tvScore'", TextView.class);
    target.llScore = Utils.findRequiredViewAsType(source, R.id.llScore, "field 'llScore'", LinearLayout.class);
    target.tvPublisher = Utils.findRequiredViewAsType(source, R.id.tvPublisher, "field 'tvPublisher'", TextView.class);
    target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", TextView.class);
  }

  @Override
  public void unbind() {
    ArtistAlbumAdapter.ReviewItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this first is what makes a repeated unbind throw.
    this.target = null;

    target.ivScore = null;
    target.tvScore = null;
    target.llScore = null;
    target.tvPublisher = null;
    target.tvText = null;
  }
}
