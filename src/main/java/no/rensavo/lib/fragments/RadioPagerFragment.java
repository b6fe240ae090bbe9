/*
 * Hosts a tabbed ViewPager with one RadioFragment page per banner in the banner group whose id is
 * BANNER_ID. In onResume it requests that group through DataProvider, and dataReceiver handles the
 * two replies in turn. The first reply stores the group and requests the sub-group behind each of
 * its banners. The second attaches each sub-group to its banner, shows the pager and tabs,
 * rebuilds the adapter and tells listeners to reload. Each RadioFragment page then pulls its
 * banners through getBannersById, matched on the sub-group id it got as an argument.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import co.gpmusic.R;

import com.nineoldandroids.view.ViewHelper;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.GroupsOfBanners;
import no.rensavo.lib.views.CacheFragmentStatePagerAdapter;
import no.rensavo.lib.views.SlidingTabLayout;

public class RadioPagerFragment extends Fragment implements PagerListener {

    public SlidingTabLayout tabs;
    public ViewPager mPager;
    /**
     * Static, so getProgressBar can reach it without an instance. It is cleared in onDestroyView,
     * so callers can get null once the view is gone.
     */
    private static SmoothProgressBar mHeaderProgressBar;
    private MyPagerAdapter mPagerAdapter;
    private int mBaseTranslationY;

    private View mHeaderView;
    private boolean isFirstLaunch = true;

    LayoutInflater inflater;

    /**
     * Only a group broadcast with this id is accepted as the pager's tab list.
     */
    private final String BANNER_ID = "7";
    GroupsOfBanners groupsOfBanners = new GroupsOfBanners();
    private Handler mHandler = new Handler();
    private int lastPosition;
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            if (lastPosition < listeners.size()) {
                PagerListener listener = listeners.get(lastPosition);
            }
        }
    };

    ArrayList<PagerListener> listeners;

    @Override
    public void onResume() {
        super.onResume();

        if (isFirstLaunch) {
            isFirstLaunch = false;
        }
        requestData();
        IntentFilter mStatusIntentFilter = new IntentFilter("no.rensavo.DATA_ARRIVED");
        mStatusIntentFilter.addAction("no.rensavo.ALL_REQUESTS_CANCELLED");
        // Listens for both data arrival and request cancellation. Only the arrival action is acted
        // on in dataReceiver.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, mStatusIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // LocalBroadcastManager.getInstance resolves to the application-wide instance, so this
        // removes the receiver registered with the app context.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataReceiver);
    }

    public RadioPagerFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        View rootView = inflater.inflate(R.layout.fragment_radio_pager, container, false);

        tabs = rootView.findViewById(R.id.tabs);
        mPager = rootView.findViewById(R.id.pager);
        if (((BaseActivity) getActivity()).getSupportActionBar() != null)
            ((BaseActivity) getActivity()).getSupportActionBar().hide();

        mHeaderProgressBar = rootView.findViewById(R.id.ptr_progress);
        listeners = new ArrayList<>();

        // Keeps up to seven pages on each side of the current one alive, so the pages' receivers
        // and scroll state survive tab switches.
        mPager.setOffscreenPageLimit(7);

        mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        tabs.isTitleShow(true);
        tabs.setSelectedIndicatorColors(getResources().getColor(R.color.main_color));
        tabs.setDistributeEvenly(true);
        mHeaderView = rootView.findViewById(R.id.header);
        tabs.setViewPager(mPager);
        tabs.setBackgroundColor(getResources().getColor(R.color.home_content_background));
        listner = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                propagateToolbarState(toolbarIsShown());
                // Only the first four tabs record lastPosition, which is restored after the
                // adapter is rebuilt.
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
        propagateToolbarState(toolbarIsShown());

        // The pager and tabs stay hidden until the batch of sub-groups arrives in dataReceiver.
        mPager.setVisibility(View.GONE);
        tabs.setVisibility(View.GONE);
        return rootView;
    }

    public ViewPager.OnPageChangeListener listner;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHeaderProgressBar = null;
    }


    private void initPage() {
        // Removing the pending callback before posting means quick tab changes schedule one run,
        // one second after the last change.
        mHandler.removeCallbacks(myRunnable);
        mHandler.postDelayed(myRunnable, 1000);
    }


    private void updateContent() {
        // Every registered listener gets onPageSelected, whatever page is current.
        for (int i = 0; i < listeners.size(); i++) {
            PagerListener listener = listeners.get(i);
            listener.onPageSelected();
        }
    }
    public static SmoothProgressBar getProgressBar() {
        return mHeaderProgressBar;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        tabs.redraw();
    }


    private void propagateToolbarState(boolean isShown) {
        // The offset is 0 while the header sits untranslated, and otherwise the tab strip's
        // height.
        int toolbarHeight = tabs.getHeight();
        int translationY = isShown ? 0 : toolbarHeight;
        mPagerAdapter.setScrollY(translationY);
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            if (i == mPager.getCurrentItem()) {
                continue;
            }
            Fragment f = mPagerAdapter.getItemAt(i);
        }
    }

    private boolean toolbarIsShown() {
        // The header counts as shown only when its translation is exactly 0.
        return ViewHelper.getTranslationY(mHeaderView) == 0;
    }


    public class MyPagerAdapter extends CacheFragmentStatePagerAdapter {

        private int mScrollY;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setScrollY(int scrollY) {
            mScrollY = scrollY;
        }

        @Override
        protected Fragment createItem(int position) {
            Fragment fragment = new RadioFragment();
            Bundle args = new Bundle();
            // The banner at this position must already carry a GroupsOfBanners in its link, or the
            // cast fails. That link is filled by the "BatchRequestBannerGroups" reply.
            args.putString("bannerID", ((GroupsOfBanners) groupsOfBanners.banners.get(position).link.data).id);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected int getItemIcon(int position) {
            return 0;
        }

        @Override
        protected int getItemIconSelected(int position) {
            return 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return groupsOfBanners.banners.get(position).title;
        }

        @Override
        public int getCount() {
            // The page count follows the stored group, so it is 0 until the first group reply
            // arrives.
            return groupsOfBanners.banners.size();
        }
    }


    public void requestData() {
        // Asks for the database and network copies. Each answer comes back later as a
        // "no.rensavo.DATA_ARRIVED" broadcast, not as a return value.
        DataProvider.get().requestGroupOfBanners(BANNER_ID, "db_and_network");
    }

    public List<Banner> getBannersById(String ID) {
        // Linear search that returns the first banner whose sub-group id equals ID, or null if
        // none matches.
        for (int i = 0; i < groupsOfBanners.banners.size(); i++) {
            if (((GroupsOfBanners) groupsOfBanners.banners.get(i).link.data).id.equals(ID))
                return ((GroupsOfBanners) groupsOfBanners.banners.get(i).link.data).banners;
        }
        return null;
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("no.rensavo.DATA_ARRIVED".equals(intent.getAction())) {
                if (intent.getStringExtra("DataType").equals("RequestV2GroupOfBanners")) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Either data reply ends a pull-to-refresh still running in the activity.
                    if (((BaseActivity) getActivity()).isRefreshing()) {
                        ((BaseActivity) getActivity()).endRefresh();
                    }
                    V2Result apiResultAlbum = intent.getParcelableExtra("V2ApiResult");
                    if (apiResultAlbum.errorRetrofit == null && apiResultAlbum.data != null) {
                        if (((GroupsOfBanners) apiResultAlbum.data).id.equals(BANNER_ID)) {
                            groupsOfBanners = ((GroupsOfBanners) apiResultAlbum.data);
                            // The pager's adapter counts these banners, so it is told at once.
                            mPagerAdapter.notifyDataSetChanged();
                            // Passes the banner list on, so the sub-groups can be fetched in one
                            // batch.
                            DataProvider.get().requestGroupOfBanners(((GroupsOfBanners) apiResultAlbum.data).banners, "db_and_network");
                        }
                    }
                } else if (intent.getStringExtra("DataType").equals("BatchRequestBannerGroups")) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (((BaseActivity) getActivity()).isRefreshing()) {
                        ((BaseActivity) getActivity()).endRefresh();
                    }
                    V2Result apiResultAlbum = intent.getParcelableExtra("V2ApiResult");
                    if (apiResultAlbum.errorRetrofit == null && apiResultAlbum.data != null) {
                        // Results are paired with banners by index, so the reply must list the
                        // sub-groups in the same order as the banners sent. When no group is
                        // stored yet, nothing is assigned.
                        for (int i = 0; i < ((List<GroupsOfBanners>) apiResultAlbum.data).size() ; i++) {
                            if (groupsOfBanners.banners.size()>0)
                            groupsOfBanners.banners.get(i).link.data=((List<GroupsOfBanners>) apiResultAlbum.data).get(i);
                        }

                        mPager.setVisibility(View.VISIBLE);
                        tabs.setVisibility(View.VISIBLE);

                        // A new adapter makes the pager create its pages again through createItem,
                        // which now reads the sub-group ids just attached.
                        mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
                        mPager.setAdapter(mPagerAdapter);
                        mPager.setCurrentItem(lastPosition);
                        tabs.redraw();
                        // Tells the registered listeners to reload their content from the updated
                        // group.
                        updateContent();
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result callbacks are passed to every child page. getFragments is checked for null before
        // iterating.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onPageSelected() {

    }
}
