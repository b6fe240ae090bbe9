/*
 * Builds one tab view per page of the attached ViewPager inside a TabStrip and keeps the tabs in
 * step with the pager through InternalViewPagerListener. That listener is registered in
 * setViewPager and removed from the previous pager when another is attached. Pager callbacks move
 * the strip's line, scroll this view so the active tab stays in sight, and update each tab's
 * selected state and icon. Each callback is then passed on to the listener given to
 * setOnPageChangeListener. The tab layout, title and even-width settings are read only while tabs
 * are built, so they must be set before setViewPager or be followed by redraw.
 */
package no.rensavo.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs for a ViewPager, one per page, with a line under the selected tab that follows the
 * pager as it scrolls. Tapping a tab switches the pager to that page. Tabs show the page title
 * and, when the pager's adapter is a CacheFragmentStatePagerAdapter, its icons.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Dip and sp values are scaled by the display density where they are used; at density 2 the 24
     * dp title offset becomes 48 pixels.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

    /**
     * Pixels subtracted from the scrolled-to tab's left edge, so part of the tab before it stays
     * in view.
     */
    private final int mTitleOffset;
    /**
     * The only direct child of this scroll view. Every tab view is added to it, and it draws the
     * selection line.
     */
    private final TabStrip mTabStrip;

    /**
     * 0 means no custom layout; populateTabStrip then builds a plain TextView for each page.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    /**
     * 0 turns off icon handling in updateSelectedTab.
     */
    private int mTabViewIconId;
    private boolean mDistributeEvenly;
    private boolean mTitleShow = true;

    private ViewPager mViewPager;
    /**
     * Optional outside listener; it gets each pager callback after the tabs have been updated.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    /**
     * A single instance, so the same object that was added to an old pager can be removed from it
     * when a new pager is attached.
     */
    private final InternalViewPagerListener mInternalListener = new InternalViewPagerListener();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width when its tabs are narrower than the view.
        setFillViewport(true);
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new TabStrip(context);
        // MATCH_PARENT together with setFillViewport lets weighted tabs share the full width when
        // setDistributeEvenly is on.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Whether tabs show the page titles. Takes effect on the next setViewPager or redraw.
     */
    public void isTitleShow(boolean show) {
        mTitleShow = show;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    /**
     * Colours of the selected-tab line, used in turn by tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * The listener the pager's page changes are passed on to.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    /**
     * Tabs are built from this layout, with the title in textViewId and the icon in iconId.
     */
    public void setCustomTabView(int layoutResId, int textViewId, int iconId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
        mTabViewIconId = iconId;
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching from the previous pager first stops it from driving this layout after a
        // switch.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mInternalListener);
        }
        mViewPager = viewPager;
        // Passing null leaves an empty strip, because redraw clears the tabs and returns when
        // there is no pager.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mInternalListener);
        }
        redraw();
    }

    /**
     * Rebuilds the tabs from the pager's current adapter, for example after it was replaced.
     */
    public void redraw() {
        // The tabs are cleared first, so a pager without an adapter leaves the strip empty instead
        // of showing the old tabs.
        mTabStrip.removeAllViews();
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        populateTabStrip();
        int current = mViewPager.getCurrentItem();
        // Offset 0 puts the line exactly under the current tab before any scroll callback has
        // arrived.
        mTabStrip.onViewPagerPageChanged(current, 0f);
        updateSelectedTab(current);
        // Posted because the new tab views have no positions until the strip has been laid out,
        // and scrollToTab reads the tab's left edge.
        post(() -> scrollToTab(mViewPager.getCurrentItem(), 0));
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        // Tabs are added in page order, so a tab's child index equals its page position. The click
        // handler, scrollToTab and updateSelectedTab all rely on this.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView;
            if (mTabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = tabView.findViewById(mTabViewTextViewId);
            } else {
                tabTitleView = createDefaultTabView(getContext());
                tabView = tabTitleView;
            }
            // A custom layout without the title view id still yields a working tab, only without a
            // title.
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
                // GONE rather than INVISIBLE, so a hidden title takes up no space and an icon-only
                // tab shrinks to its icon.
                tabTitleView.setVisibility(mTitleShow ? View.VISIBLE : View.GONE);
            }
            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                }
                // A width of 0 with weight 1 makes the LinearLayout split the strip's width
                // equally; with 4 tabs on a 1080 px strip each tab gets 270 px.
                lp.width = 0;
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }
            // The lambda needs an effectively final copy of the loop index.
            final int position = i;
            // Switching the page this way makes the pager report onPageSelected, which then
            // updates the tabs.
            tabView.setOnClickListener(v -> mViewPager.setCurrentItem(position));
            mTabStrip.addView(tabView);
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        TypedValue outValue = new TypedValue();
        // Resolving selectableItemBackground from the theme gives the tab the theme's touch
        // feedback.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        // WRAP_CONTENT lets each tab size itself to its title, unless even distribution later
        // replaces these params.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return textView;
    }

    /**
     * Marks the tab at this position selected and gives every tab the icon for its state.
     */
    private void updateSelectedTab(int selected) {
        PagerAdapter adapter = mViewPager.getAdapter();
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tabView = mTabStrip.getChildAt(i);
            tabView.setSelected(i == selected);
            // Icons are changed only when a custom icon id was given and the adapter is a
            // CacheFragmentStatePagerAdapter that names icons; otherwise they stay as the layout
            // set them.
            if (mTabViewIconId != 0 && adapter instanceof CacheFragmentStatePagerAdapter) {
                ImageView icon = tabView.findViewById(mTabViewIconId);
                if (icon != null) {
                    CacheFragmentStatePagerAdapter cacheAdapter = (CacheFragmentStatePagerAdapter) adapter;
                    // The selected and unselected icons come from separate adapter methods, and 0
                    // from either one hides the icon.
                    int res = i == selected ? cacheAdapter.getItemIconSelected(i) : cacheAdapter.getItemIcon(i);
                    if (res != 0) {
                        icon.setImageResource(res);
                        icon.setVisibility(View.VISIBLE);
                    } else {
                        icon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        // Calls made before any tab exists, or for an index past the last tab, are ignored.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        // positionOffset is in pixels here. During a drag it is the fraction scrolled times the
        // tab's width, so the view glides from one tab toward the next.
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        // The first tab has no tab before it, so at rest the view scrolls to exactly its left
        // edge.
        if (tabIndex > 0 || positionOffset > 0) {
            // Leave a bit of the previous tab visible.
            targetScrollX -= mTitleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The last state reported by onPageScrollStateChanged. onPageSelected reads it to tell a
         * tap from a drag. It starts at 0, which equals SCROLL_STATE_IDLE.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            // Guards against callbacks for positions that have no tab, for example before redraw
            // has run.
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            // The fractional offset lets TabStrip.onDraw slide the line between this tab and the
            // next.
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // Halfway (0.5) past a 200 px wide tab gives 100 px, so the view scrolls 100 px beyond
            // that tab's left edge.
            int extraOffset = (int) (positionOffset * selectedTitle.getWidth());
            scrollToTab(position, extraOffset);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // A tap on a tab moves the pager without a drag, so the line is placed here too.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Runs in every scroll state, so the selected state and icons change as soon as the
            // pager picks a new page, even while it is still settling.
            updateSelectedTab(position);
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * The row holding the tab views; draws the line under the selected tab.
     */
    private static class TabStrip extends LinearLayout {
        /**
         * Height in pixels of the line drawn along the strip's bottom edge.
         */
        private final int mSelectedIndicatorThickness;
        private final Paint mSelectedIndicatorPaint = new Paint();
        /**
         * Colour list used in turn; tab i uses mIndicatorColors[i % length], so two colours
         * alternate across the tabs.
         */
        private int[] mIndicatorColors = {0xFF33B5E5};
        private int mSelectedPosition;
        /**
         * Fraction from 0 to 1 of the way toward the next tab, set together with mSelectedPosition
         * by onViewPagerPageChanged.
         */
        private float mSelectionOffset;

        TabStrip(Context context) {
            super(context);
            // A ViewGroup skips onDraw by default; this turns drawing on so the line is painted.
            setWillNotDraw(false);
            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void setSelectedIndicatorColors(int... colors) {
            mIndicatorColors = colors;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();
            // Nothing is drawn before any tab exists or while the stored position lies past the
            // last tab.
            if (childCount == 0 || mSelectedPosition >= childCount) {
                return;
            }
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = mIndicatorColors[mSelectedPosition % mIndicatorColors.length];
            // Blending and sliding happen only while the offset is above 0 and never from the last
            // tab, which has no next tab.
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                int nextColor = mIndicatorColors[(mSelectedPosition + 1) % mIndicatorColors.length];
                if (color != nextColor) {
                    // nextColor is weighted by the offset, so the colour moves from the current
                    // tab's colour to the next one as the offset goes from 0 to 1.
                    color = blendColors(nextColor, color, mSelectionOffset);
                }
                // Move the line part of the way to the next tab.
                View nextTitle = getChildAt(mSelectedPosition + 1);
                // Linear interpolation of the edges: at offset 0.25, with the current left at 0
                // and the next left at 200, the line starts at 50.
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
            }
            mSelectedIndicatorPaint.setColor(color);
            // The rectangle covers the bottom mSelectedIndicatorThickness pixels of the strip,
            // between the computed edges.
            canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
        }

        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRation = 1f - ratio;
            // Each channel is mixed on its own; >>> keeps alpha unsigned. Red values of 255 and 0
            // at ratio 0.5 give 127, because the int cast truncates 127.5.
            float a = ((color1 >>> 24) * ratio) + ((color2 >>> 24) * inverseRation);
            float r = (((color1 >> 16) & 0xFF) * ratio) + (((color2 >> 16) & 0xFF) * inverseRation);
            float g = (((color1 >> 8) & 0xFF) * ratio) + (((color2 >> 8) & 0xFF) * inverseRation);
            float b = ((color1 & 0xFF) * ratio) + ((color2 & 0xFF) * inverseRation);
            return ((int) a << 24) | ((int) r << 16) | ((int) g << 8) | (int) b;
        }
    }
}
