/*
 * Attaches the artist header row's views to an ArtistAdapter.HeaderItem holder by looking each one
 * up by id in the inflated row, including the circular cover image and the follow button. A
 * missing id or a wrong view type makes construction throw. unbind must come after the constructor
 * and only once: it clears the stored target first, so a second call finds null and throws, then
 * nulls each view field so the holder no longer holds the row's views.
 */
package no.rensavo.lib.adapters.recycler;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

import com.mikhaellopez.circularimageview.CircularImageView;

public final class ArtistAdapter$HeaderItem_ViewBinding implements Unbinder {
  private ArtistAdapter.HeaderItem target;

  public ArtistAdapter$HeaderItem_ViewBinding(ArtistAdapter.HeaderItem target, View source) {
    this.target = target;

    target.ivProfileBackground = Utils.findRequiredViewAsType(source, R.id.ivProfileBackground, "field 'ivProfileBackground'", ImageView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'ivCover'", CircularImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.tvFollowersCount = Utils.findRequiredViewAsType(source, R.id.tvFollowersCount, "field 'tvFollowersCount'", TextView.class);
    target.tvFollowers = Utils.findRequiredViewAsType(source, R.id.tvFollowers, "field 'tvFollowers'", TextView.class);
    target.btnFavourite = Utils.findRequiredViewAsType(source, R.id.btnFavourite, "field 'btnFavourite'", Button.class);
  }

  @Override
  public void unbind() {
    ArtistAdapter.HeaderItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivProfileBackground = null;
    target.ivCover = null;
    target.tvUserName = null;
    target.tvFollowersCount = null;
    target.tvFollowers = null;
    target.btnFavourite = null;
  }
}
