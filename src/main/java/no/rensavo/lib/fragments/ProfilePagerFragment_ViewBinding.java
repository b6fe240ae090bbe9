/*
 * Assigns and later releases the sixteen view fields of ProfilePagerFragment. The constructor
 * looks each field up by id in the inflated layout and casts it to the field's type, and unbind
 * sets every one of them back to null. ProfilePagerFragment gets an instance of this class from
 * ButterKnife.bind and calls unbind on it in onDestroyView.
 */
package no.rensavo.lib.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.gpmusic.R;

import com.mikhaellopez.circularimageview.CircularImageView;

import no.rensavo.lib.views.SlidingTabLayout;

public class ProfilePagerFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared on the first unbind, which marks the bindings as released.
   */
  private ProfilePagerFragment target;

  /**
   * ButterKnife's findRequiredViewAsType throws if a view id is missing from source or the view
   * has a different type, so the layout must contain all sixteen ids.
   */
  public ProfilePagerFragment_ViewBinding(ProfilePagerFragment target, View source) {
    this.target = target;

    target.ivProfileBackground = Utils.findRequiredViewAsType(source, R.id.ivProfileBackground, "field 'ivProfileBackground'", ImageView.class);
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'ivCover'", CircularImageView.class);
    target.tvUserTitle = Utils.findRequiredViewAsType(source, R.id.tvUserTitle, "field 'tvUserTitle'", TextView.class);
    target.tvUserEdit = Utils.findRequiredViewAsType(source, R.id.tvUserEdit, "field 'tvUserEdit'", TextView.class);
    target.ivVip = Utils.findRequiredViewAsType(source, R.id.ivVip, "field 'ivVip'", ImageView.class);
    target.tvFollowersCount = Utils.findRequiredViewAsType(source, R.id.tvFollowersCount, "field 'tvFollowersCount'", TextView.class);
    target.tvFollowers = Utils.findRequiredViewAsType(source, R.id.tvFollowers, "field 'tvFollowers'", TextView.class);
    target.tvPointsCount = Utils.findRequiredViewAsType(source, R.id.tvPointsCount, "field 'tvPointsCount'", TextView.class);
    target.tvPoints = Utils.findRequiredViewAsType(source, R.id.tvPoints, "field 'tvPoints'", TextView.class);
    target.tvFollowingCount = Utils.findRequiredViewAsType(source, R.id.tvFollowingCount, "field 'tvFollowingCount'", TextView.class);
    target.tvFollowing = Utils.findRequiredViewAsType(source, R.id.tvFollowing, "field 'tvFollowing'", TextView.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", SlidingTabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.rlHeader = Utils.findRequiredViewAsType(source, R.id.rlHeader, "field 'rlHeader'", RelativeLayout.class);
    target.llFollowers = Utils.findRequiredViewAsType(source, R.id.llFollowers, "field 'llFollowers'", LinearLayout.class);
    target.llFollowing = Utils.findRequiredViewAsType(source, R.id.llFollowing, "field 'llFollowing'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ProfilePagerFragment target = this.target;
    // A second unbind call throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the instance reads as released from here on.
    this.target = null;

    target.ivProfileBackground = null;
    target.ivCover = null;
    target.tvUserTitle = null;
    target.tvUserEdit = null;
    target.ivVip = null;
    target.tvFollowersCount = null;
    target.tvFollowers = null;
    target.tvPointsCount = null;
    target.tvPoints = null;
    target.tvFollowingCount = null;
    target.tvFollowing = null;
    target.tabs = null;
    target.mPager = null;
    target.rlHeader = null;
    target.llFollowers = null;
    target.llFollowing = null;
  }
}
