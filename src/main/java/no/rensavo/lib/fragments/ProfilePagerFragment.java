/*
 * Shows the logged-in user's profile header (name, follower and following counts, coin balance,
 * profile picture) above a four-tab ViewPager of child pages. onCreateView binds the views through
 * ButterKnife, builds the adapter and tabs, and wires the click handlers. onResume registers three
 * local broadcast receivers and requests the user, and onPause unregisters them. The header text
 * is filled by dataReceiver when a DATA_ARRIVED broadcast of type "RequestV2User" comes in, while
 * DATA_MODIFIED broadcasts trigger a new user request. Selecting a tab records its index and,
 * after a one-second debounce, calls onPageSelected on the child page stored at that index in
 * listeners.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.gpmusic.R;

import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.FollowersActivity;
import no.rensavo.lib.activities.ProfileActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.User;
import no.rensavo.lib.playback.RewardsManager;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.CacheFragmentStatePagerAdapter;
import no.rensavo.lib.views.SlidingTabLayout;

public class ProfilePagerFragment extends Fragment implements PagerListener {

    @BindView(R.id.ivProfileBackground)
    ImageView ivProfileBackground;
    @BindView(R.id.ivCover)
    CircularImageView ivCover;
    @BindView(R.id.tvUserTitle)
    TextView tvUserTitle;
    @BindView(R.id.tvUserEdit)
    TextView tvUserEdit;
    @BindView(R.id.ivVip)
    ImageView ivVip;
    @BindView(R.id.tvFollowersCount)
    TextView tvFollowersCount;
    @BindView(R.id.tvFollowers)
    TextView tvFollowers;
    @BindView(R.id.tvPointsCount)
    TextView tvPointsCount;
    @BindView(R.id.tvPoints)
    TextView tvPoints;
    @BindView(R.id.tvFollowingCount)
    TextView tvFollowingCount;
    @BindView(R.id.tvFollowing)
    TextView tvFollowing;
    @BindView(R.id.tabs)
    SlidingTabLayout tabs;
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.rlHeader)
    RelativeLayout rlHeader;
    @BindView(R.id.llFollowers)
    LinearLayout llFollowers;
    @BindView(R.id.llFollowing)
    LinearLayout llFollowing;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView; after that every
     * bound view field below is null.
     */
    Unbinder unbinder;

    private MyPagerAdapter mPagerAdapter;
    LayoutInflater inflater;
    /**
     * Index of the most recently selected tab, written by the page change listener and read by
     * myRunnable about one second later.
     */
    private int lastPosition;

    /**
     * Child pages in the order the adapter created them; a new empty list is made in each
     * onCreateView before the adapter exists.
     */
    ArrayList<PagerListener> listeners;

    private boolean isFirstLaunch = true;

    /**
     * Fills the header from a "RequestV2User" result sent on the "no.rensavo.DATA_ARRIVED" broadcast.
     * It is registered only between onResume and onPause.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            // The bound fields are null once the view is destroyed, so the update is skipped
            // without a view.
            if (getView() == null)
                return;

            String dataType = intent.getStringExtra("DataType");

            if (dataType.equals("RequestV2User")) {
                // Ends the host's refresh indicator for every user result, failed or not, because
                // it runs before the error check; the host must be a BaseActivity.
                if (((BaseActivity) getActivity()).isRefreshing())
                    ((BaseActivity) getActivity()).endRefresh();

                V2Result<User> result = intent.getParcelableExtra("V2ApiResult");

                // On a network error or missing data the header keeps its previous values and only
                // the log records the failure.
                if (result.errorRetrofit != null || result.data == null) {

                    if (result.errorRetrofit != null)
                        RuntimeLogger.add(result.errorRetrofit, true);

                    if (result.webRequestNotExecuted) {
                        RuntimeLogger.add("result.webRequestNotExecuted", true);
                    }
                    return;
                }
                // Name assembly: "Ana" and "Lee" give "Ana Lee"; no first name gives "  Lee" (two
                // leading spaces); neither gives " ", so the view never gets an empty string.
                tvUserTitle.setText((ValidationUtils.present(result.data.firstname) ? result.data.firstname : " ")
                        + (ValidationUtils.present(result.data.lastname) ? (" " + result.data.lastname) : ""));

                // favouritees_count is shown as followers and favourite_users_count as following.
                tvFollowersCount.setText(String.valueOf(result.data.favouritees_count));
                tvFollowingCount.setText(String.valueOf(result.data.favourite_users_count));

                // The picture address is built from facebook_id on the Facebook Graph picture
                // endpoint, and both the circular cover and the background view are passed to the
                // loader.
                GlideUtils.loadAndBlur(getActivity(), String.format("https://graph.facebook.com/%1$s/picture?type=large", result.data.facebook_id), ivCover, ivProfileBackground);
            }
        }
    };

    /**
     * Re-requests the logged-in user when an "artist" or "user" change is broadcast; other data
     * types are ignored.
     */
    BroadcastReceiver dataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            String dataType = intent.getStringExtra("DataType");
            if (dataType.equals("artist")) {
                DataProvider.get().requestUser(LoginManager.get().getLoggedUserId());
            } else if (dataType.equals("user")) {
                DataProvider.get().requestUser(LoginManager.get().getLoggedUserId());
            }
        }
    };
    /**
     * Created in onCreateView and handed to the tab strip, so page selections reach it through the
     * tabs.
     */
    public ViewPager.OnPageChangeListener listner;

    /**
     * Rewrites the coin text on each UPDATE_COINS broadcast; the null check covers a broadcast
     * arriving after the views were unbound.
     */
    BroadcastReceiver updateCoins = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {

            if (tvPointsCount != null) {
                tvPointsCount.setText(RewardsManager.get().getCoins(LoginManager.get().isVisitor()));
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (isFirstLaunch) {
            isFirstLaunch = false;
        }
        // Registered with the application context; each registration here is undone in onPause, so
        // no receiver fires while the fragment is paused.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(updateCoins,
                new IntentFilter("no.rensavo.UPDATE_COINS"));

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataModifiedReceiver,
                new IntentFilter("no.rensavo.DATA_MODIFIED"));
        // Visitors get neither the header nor a user request.
        if(LoginManager.get().isVisitor()) {
            rlHeader.setVisibility(View.GONE);
        }else
        {
            rlHeader.setVisibility(View.VISIBLE);
            DataProvider.get().requestUser(LoginManager.get().getLoggedUserId());
        }
        // Runs after the receivers are registered, so any reply broadcast sent from here on
        // reaches them.
        if(LoginManager.get().isAuthenticated())
            RewardsManager.get().loadRewardBalance(LoginManager.get().isVisitor());
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(updateCoins);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataModifiedReceiver);


    }

    /**
     * Serves four fixed pages; the order of TITLES fixes each page's position and getCount.
     */
    public class MyPagerAdapter extends CacheFragmentStatePagerAdapter {
        private final int[] TITLES = {
                R.string.activity,
                R.string.subscription,
                R.string.settings,
                R.string.invite,
        };

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(TITLES[position]);
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * Each new page is also appended to listeners, so a page's index there follows creation
         * order; any position outside 0–3 yields null.
         */
        @Override
        protected Fragment createItem(int i) {
            Fragment fragment = null;
            if (i == 0) {
                fragment = new ActivityFragment();
                listeners.add((ActivityFragment) fragment);
            } else if (i == 1) {
                fragment = new SubscriptionFragment();
                listeners.add((SubscriptionFragment) fragment);
            } else if (i == 2) {
                fragment = new SettingsFragment();
                listeners.add((SettingsFragment) fragment);
            } else if (i == 3) {
                fragment = new InviteFragment();
                listeners.add((InviteFragment) fragment);
            }
            return fragment;
        }

        /**
         * Returns 0 for every position; the tabs are set up to show titles instead.
         */
        @Override
        protected int getItemIcon(int position) {
            return 0;
        }

        @Override
        protected int getItemIconSelected(int position) {
            return 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_profile_pager, container, false);
        // Must run before any bound field is touched below.
        unbinder = ButterKnife.bind(this,view);

        if (((BaseActivity) getActivity()).getSupportActionBar() != null) {
            ((BaseActivity) getActivity()).getSupportActionBar().hide();
        }
        // Reset before the adapter is built, since createItem appends to this list.
        listeners = new ArrayList<>();

        mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());

        tabs.isTitleShow(true);
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.main_color));
        tabs.setDistributeEvenly(true);
        // A limit of 7 exceeds the 4 pages on either side of any position, so once created all
        // four pages stay alive.
        mPager.setOffscreenPageLimit(7);
        mPager.setAdapter(mPagerAdapter);
        tabs.setViewPager(mPager);
        tabs.setBackgroundColor(getResources().getColor(R.color.home_content_background));

        listner = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0–3 are the only ones the adapter serves, so every selection is
                // recorded.
                if (position < 4) {
                    lastPosition = position;
                    initPage();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        tabs.setOnPageChangeListener(listner);
        tvUserEdit.setOnClickListener(v->
        {
            Intent intent = ProfileActivity.getLaunchIntent(getActivity());
            getActivity().startActivity(intent);
        });
        // Shows the cached coin value at once, before the receivers are registered in onResume.
        tvPointsCount.setText(RewardsManager.get().getCoins(LoginManager.get().isVisitor()));

        // Followers and following open the same activity for the logged-in user and differ only in
        // the Mode extra.
        llFollowers.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), FollowersActivity.class);
            intent.putExtra("UserId", LoginManager.get().getLoggedUserId());
            intent.putExtra("Mode", FollowersActivity.MODE_FOLLOWERS);
            getActivity().startActivity(intent);
        });

        llFollowing.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), FollowersActivity.class);
            intent.putExtra("UserId", LoginManager.get().getLoggedUserId());
            intent.putExtra("Mode", FollowersActivity.MODE_FOLLOWING);
            getActivity().startActivity(intent);
        });

        TypefaceUtils.applyTypeFont(tvUserTitle, TypefaceUtils.FontType.SFUIDisplaySemibold);
        TypefaceUtils.applyTypeFont(tvUserEdit, TypefaceUtils.FontType.SFUIDisplayMedium);
        TypefaceUtils.applyTypeFont(tvFollowers, TypefaceUtils.FontType.SFUIDisplaySemibold);
        TypefaceUtils.applyTypeFont(tvFollowersCount, TypefaceUtils.FontType.SFUIDisplayMedium);
        TypefaceUtils.applyTypeFont(tvFollowing, TypefaceUtils.FontType.SFUIDisplaySemibold);
        TypefaceUtils.applyTypeFont(tvFollowingCount, TypefaceUtils.FontType.SFUIDisplayMedium);
        TypefaceUtils.applyTypeFont(tvPoints, TypefaceUtils.FontType.SFUIDisplayBold);
        TypefaceUtils.applyTypeFont(tvPointsCount, TypefaceUtils.FontType.SFUIDisplayRegular);
        TypefaceUtils.applyTypeFont(tvUserEdit, TypefaceUtils.FontType.SFUIDisplayMedium);

        return view;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, which is where myRunnable
     * runs.
     */
    private Handler mHandler = new Handler();

    // Notifies the selected page after a short delay, dropping any pending notification
    private void initPage() {
        mHandler.removeCallbacks(myRunnable);
        mHandler.postDelayed(myRunnable, 1000);
    }


    /**
     * Returns when no page has yet been created at lastPosition; otherwise that page is notified.
     */
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {

            if (lastPosition >= listeners.size()) {
                return;
            }

            listeners.get(lastPosition).onPageSelected();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The tab strip is redrawn so its layout matches the new configuration.
        tabs.redraw();
    }

    /**
     * Looks up the cached page at the pager's current position.
     */
    private Fragment getCurrentFragment() {
        return mPagerAdapter.getItemAt(mPager.getCurrentItem());
    }

    @Override
    public void onPageSelected() {
        if(LoginManager.get().isAuthenticated())
            RewardsManager.get().loadRewardBalance(LoginManager.get().isVisitor());
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forward the result to child fragments
        FragmentManager fm = getChildFragmentManager();
        List<Fragment> fragments =  fm.getFragments();

        // Each child receives every result, whatever its requestCode, and must filter for its own.
        if(fragments != null){
            for(Fragment fragment : fragments){
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
