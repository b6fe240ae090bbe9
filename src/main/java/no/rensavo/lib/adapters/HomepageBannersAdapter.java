/*
 * Supplies ViewPager pages for the top banners of a HomeAdapterModelGP. Each page is a rounded
 * cover that opens its banner through BannerClickUtil when tapped. calculateSizes runs once in the
 * constructor and fixes a widget size from the display width: full width by half that height. Each
 * instantiateItem then forces the pager's parent to that size and the cover to three quarters of
 * the width. Pages are added in instantiateItem and removed in destroyItem, and the page view
 * itself is the key object, which is why isViewFromObject compares identity.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.gpmusic.R;

import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.recycler.HomeAdapterModelGP;
import no.rensavo.lib.utils.BannerClickUtil;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.RoundCornersTransform;

/**
 * Pager adapter for the top banners. Each page position indexes getBannersTop() directly.
 */
public class HomepageBannersAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    private HomeAdapterModelGP mHomeAdapterModel;

    ViewPager vpTrackOfDay;

    /**
     * Both stay 0 until calculateSizes runs in the constructor.
     */
    int widgetWidth = 0;
    int widgetHeight = 0;

    public HomepageBannersAdapter(Context context, HomeAdapterModelGP homeAdapterModel, ViewPager vpTrackOfDay) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mHomeAdapterModel = homeAdapterModel;
        this.vpTrackOfDay = vpTrackOfDay;

        // Must run before any page is instantiated, since instantiateItem reads widgetWidth and
        // widgetHeight.
        calculateSizes();
    }

	@Override
	public int getCount() {
		// Every position from 0 to this count must be a valid index into getBannersTop().
		return mHomeAdapterModel.getBannersTop().size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated view as its key, so a page matches only its own
		// view.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
        // Not attached on inflation; the view is added to the container explicitly below, as
        // PagerAdapter requires of instantiateItem.
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
        ((ViewGroup) vpTrackOfDay.getParent()).getLayoutParams().width = widgetWidth;
        ((ViewGroup) vpTrackOfDay.getParent()).getLayoutParams().height = widgetHeight;

        // On a 1080 px wide display the widget is 1080 by 540 and the cover 810 by 540.
        // Multiplying before dividing keeps the integer truncation to one step, so a width of 1081
        // gives 810.
        ImageView coverView = itemView.findViewById(R.id.imageView);
        coverView.getLayoutParams().width = widgetWidth * 3 / 4;
        coverView.getLayoutParams().height = widgetHeight;

        // For example, position 3 reads banner index 3.
        Banner banner = (Banner) mHomeAdapterModel.getBannersTop().get(position);
        GlideUtils.loadRounded(mContext, banner.coverUrl, R.drawable.cover_stub_256, coverView, R.color.main_background, RoundCornersTransform.ALL);

        // The lambda captures this page's banner, so each page opens the banner it shows.
        coverView.setOnClickListener((v) -> {
            BannerClickUtil.clickOnBanner(mContext, banner);
        });

        container.addView(itemView);
        // Layout is requested on the container and both views so the layout params changed above
        // take effect.
        container.requestLayout();
        itemView.requestLayout();
        coverView.requestLayout();
        return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast requires the root of R.layout.pager_item to be a RelativeLayout; any other root
		// throws ClassCastException.
		container.removeView((RelativeLayout) object);
	}
	
	/**
	 * Gets the navigation bar height
	 * 
	 * @param context Context used to get the resources
	 * @param orientation Current screen orientation
	 * @return The navigation bar height
	 */
	private int getNavigationBarHeight(Context context, int orientation) {
		// A device that reports both hardware back and home keys is taken to have no on-screen
		// bar, so 0 is returned.
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	    boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
	    if (hasBackKey && hasHomeKey) {
	        return 0;
	    } else {
	        Resources resources = context.getResources();
	        int id = 0;
	        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	            id = resources.getIdentifier(
	                "navigation_bar_height",
	                "dimen", "android");
	        } else {
	            id = resources.getIdentifier(
	         "navigation_bar_height_landscape",
	         "dimen", "android");
	        }
	        // getIdentifier returns 0 when the system resource is absent, which falls through to a
	        // height of 0.
	        if (id > 0) {
	            return resources.getDimensionPixelSize(id);
	        }
	    }
	    return 0;
	}
	
	private void calculateSizes() {
        Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    Point size = new Point();

	    // getSize reflects the current rotation, so the sizes follow the orientation at
	    // construction time only.
	    display.getSize(size);
	    widgetWidth = size.x;
	    widgetHeight = size.x / 2;
	}
	
	public int getStatusBarHeight() { 
	      int result = 0;
	      // Returns 0 when the platform defines no status_bar_height dimen.
	      int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = mContext.getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}

}
