/*
 * Holds a static helper that goes from the search tab to a track's bottom-sheet menu: it switches
 * the pager to page 4, types the query, and waits until a tracks row exists. It then forces a
 * layout so that row is bound, taps its context button, and waits until the "BottomSheet Fragment"
 * dialog fragment has created its dialog. firstTrackRow scans row view types for VIEW_TRACKS.
 */
package no.rensavo.lib.jobs;

import android.app.Dialog;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;

/** Test steps shared by the jobs that need a signed-in user. */
final class SignedInUser {
    /**
     * The private constructor rules out instances; only the static helpers are meant to be used.
     */
    private SignedInUser() {
    }

    /** Searches on the search tab and opens the menu (TrackBottomSheet) of the first track found; returns its dialog. */
    static Dialog trackMenuFromSearch(AppHost host, String query) throws Exception {
        HomeActivity home = host.waitFor(HomeActivity.class, 5000);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4);
        ((android.widget.SearchView) home.findViewById(R.id.svSearch)).setQuery(query, false);
        androidx.recyclerview.widget.RecyclerView results = home.findViewById(R.id.rvSearch);
        // The wait ends once any row has the tracks view type, and firstTrackRow returns -1 until
        // then.
        host.runUntil("search results", () -> firstTrackRow(results) >= 0, 10000);
        // Matches the 400 ms SearchJobTest.viewAll waits before tapping a freshly rebuilt list.
        host.run(400);
        int row = firstTrackRow(results);
        results.scrollToPosition(row);
        // Measuring and laying out at the current size binds the holder for row after the scroll;
        // otherwise findViewHolderForAdapterPosition returns null.
        results.measure(View.MeasureSpec.makeMeasureSpec(results.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(results.getHeight(), View.MeasureSpec.EXACTLY));
        results.layout(results.getLeft(), results.getTop(), results.getRight(), results.getBottom());
        results.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ibContextMenu).performClick();
        // Both checks are needed: the fragment can be found by its tag before its dialog has been
        // created.
        host.runUntil("track menu", () -> home.getSupportFragmentManager().findFragmentByTag("BottomSheet Fragment") != null
                && ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("BottomSheet Fragment")).getDialog() != null, 5000);
        return ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("BottomSheet Fragment")).getDialog();
    }

    /**
     * Returns the first adapter position whose view type is VIEW_TRACKS, or -1 when there is none,
     * including on an empty list.
     */
    private static int firstTrackRow(androidx.recyclerview.widget.RecyclerView results) {
        for (int i = 0; i < results.getAdapter().getItemCount(); i++)
            if (results.getAdapter().getItemViewType(i) == no.rensavo.lib.adapters.recycler.SearchAdapter.VIEW_TRACKS)
                return i;
        return -1;
    }
}
