/*
 * Helpers for reaching pages of the profile pager nested inside Home's tabs, and for finding
 * fragments and views anywhere under an activity. openProfilePage chains them: it taps the Profile
 * tab on the window's first tab strip and waits for the profile pager's view. Then it lets Home's
 * pager finish scrolling, taps the requested inner tab and waits for that pager to settle and the
 * wanted fragment to be resumed. Fragment lookup walks child fragment managers too, so pages
 * nested in pagers are found.
 */
package no.rensavo.lib.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.function.Predicate;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.fragments.HomePagerFragment;
import no.rensavo.lib.fragments.ProfilePagerFragment;
import no.rensavo.lib.views.SlidingTabLayout;

/** Steps the settings/subscription/reports/billing job tests share: the Profile tab's pages, finding views and fragments. */
final class ProfileNav {
    private ProfileNav() {
    }

    /** Taps Home's Profile tab (3), then the profile pager's tab page; returns that page's fragment. */
    static <T extends Fragment> T openProfilePage(AppHost host, int page, Class<T> type) throws Exception {
        // The predicate accepts every view, so this is the first SlidingTabLayout in a depth-first
        // walk of the window.
        clickTab(find(host.current().getWindow().getDecorView(), SlidingTabLayout.class, t -> true), 3);
        host.runUntil("profile", () -> fragment(host.current(), ProfilePagerFragment.class) != null
                && fragment(host.current(), ProfilePagerFragment.class).getView() != null, 10000);
        settled(host, fragment(host.current(), HomePagerFragment.class).mPager);
        View profile = fragment(host.current(), ProfilePagerFragment.class).getView();
        clickTab(profile.findViewById(R.id.tabs), page);
        settled(host, profile.findViewById(R.id.pager));
        host.runUntil(type.getSimpleName(), () -> fragment(host.current(), type) != null
                && fragment(host.current(), type).isResumed(), 10000);
        host.run(300);
        return fragment(host.current(), type);
    }

    /** Waits until the pager's scroll (which the frames the host draws move) has reached its current page. */
    private static void settled(AppHost host, ViewPager pager) throws Exception {
        // The scroll is settled when it sits exactly on the page's offset: page 3 of a
        // 1080-pixel-wide pager with no margin needs getScrollX() == 3240.
        host.runUntil("the pager's page", () -> pager.getScrollX() == pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin()), 5000);
    }

    /**
     * Expects the strip's first child to hold one view per tab; the index counts from 0.
     */
    static void clickTab(View tabs, int index) {
        ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(index).performClick();
    }

    static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        // Activities without a support fragment manager yield null, as does an activity holding no
        // fragment of the type.
        return activity instanceof FragmentActivity ? fragment(((FragmentActivity) activity).getSupportFragmentManager(), type) : null;
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> type) {
        // Depth first in the manager's order: each fragment is tested before its children. Only
        // added fragments are searched into, since asking a fragment that is not attached for its
        // child manager throws.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f))
                return type.cast(f);
            if (f.isAdded()) {
                T inner = fragment(f.getChildFragmentManager(), type);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }

    /** The first view of the type under root (depth first) that passes the test, or null. */
    static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        // The root is tested first, so a matching root wins over any matching child.
        if (type.isInstance(root) && test.test(type.cast(root)))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type, test);
                if (v != null)
                    return v;
            }
        return null;
    }
}
