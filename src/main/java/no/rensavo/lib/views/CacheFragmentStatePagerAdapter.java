package no.rensavo.lib.views;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A FragmentStatePagerAdapter that keeps the fragment it created for each position, so a page can be
 * looked up with getItemAt. Subclasses build the pages in createItem and name each tab's icons for
 * SlidingTabLayout (0 for none).
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private static final String STATE_SUPER_STATE = "superState";
    private static final String STATE_PAGES = "pages";
    private static final String STATE_PAGE_INDEX_PREFIX = "pageIndex:";
    private static final String STATE_PAGE_KEY_PREFIX = "page:";

    private final FragmentManager mFm;
    private final SparseArray<Fragment> mPages = new SparseArray<>();

    public CacheFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        mFm = fm;
    }

    /**
     * Saves the position of every kept page with the fragment, so restoreState finds them again.
     */
    @Override
    public Parcelable saveState() {
        Parcelable superState = super.saveState();
        Bundle state = new Bundle();
        state.putParcelable(STATE_SUPER_STATE, superState);
        state.putInt(STATE_PAGES, mPages.size());
        for (int i = 0; i < mPages.size(); i++) {
            int position = mPages.keyAt(i);
            Fragment f = mPages.valueAt(i);
            if (f == null || !f.isAdded()) {
                continue;
            }
            state.putInt(STATE_PAGE_INDEX_PREFIX + i, position);
            mFm.putFragment(state, STATE_PAGE_KEY_PREFIX + position, f);
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        Bundle bundle = (Bundle) state;
        int pages = bundle.getInt(STATE_PAGES);
        for (int i = 0; i < pages; i++) {
            if (!bundle.containsKey(STATE_PAGE_INDEX_PREFIX + i)) {
                continue;
            }
            int position = bundle.getInt(STATE_PAGE_INDEX_PREFIX + i);
            Fragment f = mFm.getFragment(bundle, STATE_PAGE_KEY_PREFIX + position);
            if (f != null) {
                mPages.put(position, f);
            }
        }
        super.restoreState(bundle.getParcelable(STATE_SUPER_STATE), loader);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = createItem(position);
        mPages.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mPages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The page at this position, or null when it has not been created or was destroyed.
     */
    public Fragment getItemAt(int position) {
        return mPages.get(position);
    }

    /**
     * Builds the fragment for a page; called once each time the page is created.
     */
    protected abstract Fragment createItem(int position);

    /**
     * Drawable id of the tab icon while the tab is not selected, or 0 for no icon.
     */
    protected abstract int getItemIcon(int position);

    /**
     * Drawable id of the tab icon while the tab is selected, or 0 for no icon.
     */
    protected abstract int getItemIconSelected(int position);
}
