/*
 * Attaches the profile header holder's eight fields to views found by id in the header layout, and
 * detaches them on unbind. The fields cover the background image, the circular avatar, the name,
 * the follower and following labels and the follow button. Construction needs every id to exist
 * with a compatible class, and unbind must be called at most once.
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

public final class UserDataAdapter$HeaderItem_ViewBinding implements Unbinder {
  private UserDataAdapter.HeaderItem target;

  /**
   * findRequiredViewAsType both finds each view and checks it against the given class, so the
   * avatar must be a CircularImageView in the layout, not a plain ImageView.
   */
  public UserDataAdapter$HeaderItem_ViewBinding(UserDataAdapter.HeaderItem target, View source) {
    this.target = target;

    target.ivProfileBackground = Utils.findRequiredViewAsType(source, R.id.ivProfileBackground, "field 'ivProfileBackground'", ImageView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'ivCover'", CircularImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tvUserName, "field 'tvUserName'", TextView.class);
    target.tvFollowersCount = Utils.findRequiredViewAsType(source, R.id.tvFollowersCount, "field 'tvFollowersCount'", TextView.class);
    target.tvFollowers = Utils.findRequiredViewAsType(source, R.id.tvFollowers, "field 'tvFollowers'", TextView.class);
    target.tvFollowingCount = Utils.findRequiredViewAsType(source, R.id.tvFollowingCount, "field 'tvFollowingCount'", TextView.class);
    target.tvFollowing = Utils.findRequiredViewAsType(source, R.id.tvFollowing, "field 'tvFollowing'", TextView.class);
    target.btnFavourite = Utils.findRequiredViewAsType(source, R.id.btnFavourite, "field 'btnFavourite'", Button.class);
  }

  @Override
  public void unbind() {
    UserDataAdapter.HeaderItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first turns any repeat unbind into an IllegalStateException at the check
    // above.
    this.target = null;

    target.ivProfileBackground = null;
    target.ivCover = null;
    target.tvUserName = null;
    target.tvFollowersCount = null;
    target.tvFollowers = null;
    target.tvFollowingCount = null;
    target.tvFollowing = null;
    target.btnFavourite = null;
  }
}
