/*
 * Hosts the home screen's five-tab pager: it inflates a header with a SlidingTabLayout above a
 * ViewPager and fills the pager from a nested adapter that builds the home, radio, my-music,
 * profile and search pages. When tab 0 to 3 is selected, its position is stored and a handler runs
 * a runnable one second later that calls onPageSelected on that page if it implements
 * PagerListener. A static flag records whether the search tab (position 4) is showing; tab
 * selection and onResume set it, and onPause clears it. The first onResume jumps to the launch tab
 * saved in user prefs, and activity results are passed on to every child fragment.
 */
package no.rensavo.lib.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import co.gpmusic.R;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.views.CacheFragmentStatePagerAdapter;
import no.rensavo.lib.views.SlidingTabLayout;

public class HomePagerFragment extends Fragment  {
	
	public SlidingTabLayout tabs;
	public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";
	private int mBaseTranslationY;
	/**
	 * Static, so it is shared by all instances and readable through isSearchScreen() without a
	 * reference; it is true only while tab 4 is current and the fragment is resumed.
	 */
	private static boolean isSearchScreen = false;
	private MyPagerAdapter mPagerAdapter;
	public ViewPager mPager;
	LayoutInflater inflater;

	/**
	 * Last selected tab among 0 to 3; myRunnable reads it when it runs, not when it is posted.
	 */
	private int lastPosition;
	private View mHeaderView;
	/**
	 * Filled by createItem with pages 0 to 3 as they are built; the search page is not added.
	 */
	ArrayList<PagerListener> listeners;
    /**
     * Static so getProgressBar can return it without an instance; each onCreateView overwrites it
     * with the newest view's bar.
     */
    private static SmoothProgressBar mHeaderProgressBar;
    private Handler mHandler = new Handler();
    /**
     * Makes the saved launch tab apply only on this instance's first onResume, so later resumes
     * keep the tab the user chose.
     */
    private boolean isFirstLaunch = true;

    public static boolean isSearchScreen() {
        return isSearchScreen;
    }

	@Override
	public void onResume() {
		super.onResume();
        if(isFirstLaunch) {
            mPager.setCurrentItem(UserPrefs.getLaunchScreenIndex());
            isFirstLaunch = false;
        }
		// onPause cleared the flag, so it is set again here when the pager is back on the search
		// tab.
		if (mPager.getCurrentItem() == 4) {
            isSearchScreen = true;
        }
	}

	@Override
	public void onPause() {
		super.onPause();
        isSearchScreen = false;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		this.inflater = inflater;
		final View view = inflater.inflate(R.layout.fragment_home_pager, container, false);
		tabs = view.findViewById(R.id.tabs);
		mPager = view.findViewById(R.id.pager);
		// The host activity must be a BaseActivity; its action bar is hidden because the tab
		// header takes its place.
		if (((BaseActivity) getActivity()).getSupportActionBar() != null) {
			((BaseActivity) getActivity()).getSupportActionBar().hide();
		}
		mHeaderProgressBar = view.findViewById(R.id.ptr_progress);
		listeners = new ArrayList<>();
		// The child fragment manager makes the pages children of this fragment, which is how
		// onActivityResult finds them.
		mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
		tabs.isTitleShow(false);
		tabs.setCustomTabView(R.layout.tab_item_ic, R.id.tabText, R.id.tabIcon);
		tabs.setSelectedIndicatorColors(Color.WHITE);
		tabs.setDistributeEvenly(true);
		// The limit of 7 exceeds the five pages, so once built, every page stays alive while the
		// user swipes.
		mPager.setOffscreenPageLimit(7);
		mHeaderView = view.findViewById(R.id.header);
		// The adapter is set before tabs.setViewPager so the tab strip can read the page count and
		// icons from it.
		mPager.setAdapter(mPagerAdapter);
		tabs.setViewPager(mPager);
		tabs.setBackgroundColor(getResources().getColor(R.color.main_color));
		listner = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				propagateToolbarState(toolbarIsShown());
				// Only content tabs start the delayed notification. For example, selecting tab 1
				// and then tab 2 within a second cancels the first post, so only page 2 is
				// notified.
				if(position < 4) {
					lastPosition = position;
					initPage();
				}
					
				// Tabs 0 to 3 clear the search flag and close the soft keyboard if it is open; tab
				// 4 sets the flag.
				switch (position) {
				case 0:
					isSearchScreen = false;
					checkKeyPlay();
					break;
				case 1:
					isSearchScreen = false;
					checkKeyPlay();
					break;
				case 2:
					isSearchScreen = false;
					checkKeyPlay();
					break;
				case 3:
					isSearchScreen = false;
					checkKeyPlay();
					break;
				case 4:
					isSearchScreen = true;
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		};
		tabs.setOnPageChangeListener(listner);
		propagateToolbarState(toolbarIsShown());
		return view;
	}

	// Notifies the selected page's listener after a short delay
	private void initPage() {
		// Removing the pending runnable before posting it again means rapid tab changes give a
		// single notification, one second after the last change.
		mHandler.removeCallbacks(myRunnable);
		mHandler.postDelayed(myRunnable, 1000);
	}
	
	private Runnable myRunnable = new Runnable() {
        public void run() {
            // The page is looked up by its position in the adapter. Skip when the page has not
            // been created yet.
            final Fragment page = mPagerAdapter.getItemAt(lastPosition);
            // This also returns when the page is null, that is, not yet created.
            if (!(page instanceof PagerListener)) {
				return;
			}
            ((PagerListener) page).onPageSelected();
        }
    };
	
    private Handler mHandlerKey = new Handler();
    private void checkKeyPlay() {
    	// The host must be a HomeActivity, whose isKeyboardOpen field decides whether the keyboard
    	// is hidden.
    	if(((HomeActivity) getActivity()).isKeyboardOpen){
    		hideKeyboard();
    	} 
	}
    
    private Runnable myRunnableKey = new Runnable() {
        public void run() {
        	((BaseActivity) getActivity()).setVisibilityPlayer(true);
        }
    };
    
	
	/**
	 * Returns the bar from the most recently created view, or null before any view has been
	 * created.
	 */
	public static SmoothProgressBar getProgressBar() {
		return mHeaderProgressBar;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // The tab strip is redrawn so it lays out again for the new configuration.
	    tabs.redraw();
	}
	
	public ViewPager.OnPageChangeListener listner;

	/**
	 * Supplies five pages whose titles, fragments and icons are all chosen by position, in the
	 * order of TITLES.
	 */
	public class MyPagerAdapter extends CacheFragmentStatePagerAdapter {

		/**
		 * The length of this array is the page count (5), so positions run from 0 to 4.
		 */
		private final int[] TITLES = { R.string.home,
				R.string.radio,  R.string.my_music,
				R.string.profile,  R.string.search };
		/**
		 * Set by propagateToolbarState: 0 while the header is shown, the tab height while it is
		 * hidden.
		 */
		private int mScrollY;

		public MyPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		public void setScrollY(final int scrollY) {
			mScrollY = scrollY;
		}
		
		@Override
		public CharSequence getPageTitle(final int position) {
			return getResources().getString(TITLES[position]);
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		protected Fragment createItem(final int position) {
			// Positions 0 to 3 build a content page and register it in listeners; position 4
			// builds the search page without registering it; any other position returns null.
			Fragment f = null;
			if (position == 0) {
				f = new HomeFragment();
				listeners.add(((HomeFragment) f));
			}
			else if (position == 1) {
				f = new RadioPagerFragment();
				listeners.add(((RadioPagerFragment) f));
			}
			else if (position == 2) {
				f = new MyMusicFragment();
				listeners.add(((MyMusicFragment) f));
			}
			else if (position == 3) {
				f = new ProfilePagerFragment();
				listeners.add(((ProfilePagerFragment) f));
			}
			else if (position == 4) {
				f = new SearchFragment();
			}
			else if (position == 6) {
				LoginManager.get().hasSubscription();
			}
			return f;
		}

		@Override
		protected int getItemIcon(final int position) {
			// These are the unselected icons; positions outside 0 to 4 get 0.
			if (position == 0) {
				return R.drawable.home_icon_dis;
			}
			if (position == 1) {
				return R.drawable.radio_icon_dis;
			}
			if (position == 2) {
				return R.drawable.my_music_icon_dis;
			}
			if (position == 3) {
				return R.drawable.profile_icon_dis;
			}
			if (position == 4) {
				return R.drawable.search_icon_dis;
			}
			return 0;
		}
		
		@Override
		protected int getItemIconSelected(int position) {
			// These are the selected icons, matching getItemIcon position for position.
			if (position == 0) {
				return R.drawable.home_icon;
			}
			if (position == 1) {
				return R.drawable.radio_icon;
			}
			if (position == 2) {
				return R.drawable.my_music_icon;
			}
			if (position == 3) {
				return R.drawable.profile_icon;
			}
			if (position == 4) {
				return R.drawable.search_icon;
			}
			return 0;
		}

	}
	
	private Fragment getCurrentFragment() {
		return mPagerAdapter.getItemAt(mPager.getCurrentItem());
	}

	private void propagateToolbarState(final boolean isShown) {
		final int tabHeight = tabs.getHeight();
		// For example, a tab height of 120 px gives a stored offset of 0 when shown and 120 when
		// hidden.
		mPagerAdapter.setScrollY(isShown ? 0 : tabHeight);
		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			if (i == mPager.getCurrentItem()) {
				continue;
			}
			mPagerAdapter.getItemAt(i);
		}
	}

	private boolean toolbarIsShown() {
		// Only an exact translation of 0 counts as shown, so a header partway through an animation
		// is not shown.
		return ViewHelper.getTranslationY(mHeaderView) == 0;
	}

	@SuppressWarnings("unused")
	private boolean toolbarIsHidden() {
		return ViewHelper.getTranslationY(mHeaderView) == -tabs.getHeight();
	}

	private void showToolbar() {
		final float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
		if (headerTranslationY != 0) {
			// Cancelling first stops a running hide animation so the two don't fight; the 200 ms
			// animation runs only if the header is not already at 0.
			ViewPropertyAnimator.animate(mHeaderView).cancel();
			ViewPropertyAnimator.animate(mHeaderView).translationY(0).setDuration(200).start();
		}
		propagateToolbarState(true);
	}

	private void hideKeyboard() {
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mPager.getWindowToken(), 0);
	}

	@SuppressWarnings("unused")
	private void hideToolbar() {
		final float headerTranslationY = ViewHelper.getTranslationY(mHeaderView);
		final int headerHeight = tabs.getHeight();
		// Hiding moves the header up by the tab height, for example to -120 for a 120 px strip.
		if (headerTranslationY != -headerHeight) {
			ViewPropertyAnimator.animate(mHeaderView).cancel();
			ViewPropertyAnimator.animate(mHeaderView).translationY(-headerHeight).setDuration(200)
					.start();
		}
		propagateToolbarState(false);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final List<Fragment> children = getChildFragmentManager().getFragments();
		// Each child page gets the result, so a page that started an activity for a result
		// receives it through this host.
		if (children != null) {
			for (final Fragment f : children) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
