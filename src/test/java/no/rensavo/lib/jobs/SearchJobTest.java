/*
 * Drives the search tab under Robolectric: trending chips, the mixed result list with its row
 * types, the saved recent query, the "view all" screens, the empty state and the return to
 * trending. openSearchTab fills the host and home fields, so each test calls it before any other
 * helper. search types a query and waits for an answer, row forces a layout so one adapter
 * position has a bound view, and viewAll taps a header's link and waits for the sub-activity.
 * items and recentQueries read back what the app holds: the "view all" adapter's rows and the
 * suggestions provider's saved queries.
 */
package no.rensavo.lib.jobs;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.adapters.SearchResultPlaylistsAdapter;
import no.rensavo.lib.adapters.SearchResultTracksAdapter;
import no.rensavo.lib.adapters.recycler.SearchAdapter;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The search tab: trending chips, one list of every result type, recent queries, "view all" per type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobTest {
    /**
     * Set by openSearchTab and null until then; search, viewAll and the waits all go through it.
     */
    private AppHost host;
    private HomeActivity home;

    /**
     * Pager page 4 is the page whose views the helpers below read, both under llSearch and through
     * the activity-wide ids.
     */
    private void openSearchTab() throws Exception {
        host = AppHost.launch();
        home = host.waitFor(HomeActivity.class, 30000);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4);
    }

    /** A view of the search tab (other tabs hold views with the same ids). */
    private <T extends View> T searchView(int id) {
        // An activity-wide findViewById returns the first match in the whole tree; starting from
        // llSearch keeps the lookup inside the search tab's subtree.
        return home.findViewById(R.id.llSearch).findViewById(id);
    }

    /** Types into the search field and waits for the debounced batch search to come back. */
    private RecyclerView search(String text) throws Exception {
        ((SearchView) home.findViewById(R.id.svSearch)).setQuery(text, false);
        // The result list is looked up on the activity, without the llSearch scoping that
        // searchView applies.
        RecyclerView results = home.findViewById(R.id.rvSearch);
        View progress = searchView(R.id.rlProgress);
        View empty = searchView(R.id.rlEmpty);
        // Both outcomes end the wait: rows for a query that matches, or the empty view for one
        // that doesn't (as with "zzqx"). Until progress hides, a stale adapter count from an
        // earlier state could pass.
        host.runUntil("answer for " + text, () -> results.getVisibility() == View.VISIBLE
                && progress.getVisibility() != View.VISIBLE
                && (results.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE), 10000);
        // Gives the looper more time after the answer before the caller reads or taps rows.
        host.run(300);
        return results;
    }

    /**
     * A RecyclerView only has holders for positions it has laid out. Scrolling and then measuring
     * and laying out at its current size binds the holder for position; without that,
     * findViewHolderForAdapterPosition returns null and itemView throws.
     */
    private static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * titlePosition must be a header row. With the "an" results, 6 is the tracks header and 9 the
     * playlists header.
     */
    private SearchResultsSubActivity viewAll(RecyclerView results, int titlePosition) throws Exception {
        host.run(400); // a list the app has just rebuilt ignores taps for 300 ms
        row(results, titlePosition).findViewById(R.id.txtViewAll).performClick();
        return host.waitFor(SearchResultsSubActivity.class, 10000);
    }

    @Test
    public void searchListsEveryTypeAndViewAllListsTheWholeType() throws Exception {
        openSearchTab();
        RecyclerView trending = home.findViewById(R.id.rvTrending);
        // Five items are the header row plus four chips.
        host.runUntil("trending chips", () -> trending.getAdapter().getItemCount() == 5, 10000);
        // Row 0 is the "Trending" header; the chips follow. A chip opens its target.
        View chip = row(trending, 3);
        // Position 3 is the third chip. Its target is ArtistAlbumsActivity, which is finished so
        // that Home is in front again before the search.
        assertEquals("Fold and Float", ((TextView) chip.findViewById(R.id.tvTitle)).getText().toString());
        chip.performClick();
        host.waitFor(ArtistAlbumsActivity.class, 5000).finish();
        host.waitFor(HomeActivity.class, 5000);

        // Previews of two per type (artists, albums, tracks, then playlists; nobody matches among users).
        RecyclerView results = search("an");
        SearchAdapter adapter = (SearchAdapter) results.getAdapter();
        // One entry per row, with 0 for a header. Traced: artists 0,4,4; albums 0,1,1; tracks
        // 0,3,3; playlists 0,2 with its single match. That gives 11 rows, with headers at 0, 3, 6
        // and 9. Row 2 is the second artist, and row 10 is the only playlist.
        int[] types = {0, 4, 4, 0, 1, 1, 0, 3, 3, 0, 2};
        assertEquals(types.length, adapter.getItemCount());
        for (int i = 0; i < types.length; i++)
            assertEquals("row " + i, types[i], adapter.getItemViewType(i));
        assertEquals("Orion Lane", ((TextView) row(results, 2).findViewById(R.id.txtArtistName)).getText().toString());
        assertEquals("Strings and Folk", ((TextView) row(results, 10).findViewById(R.id.txtPlaylistName)).getText().toString());
        host.screenshot("search-results");

        // The query is kept among the recent queries.
        host.runUntil("recent query saved", () -> recentQueries().contains("an"), 5000);

        // "View all" on the songs header lists all 13 matching tracks.
        SearchResultsSubActivity tracks = viewAll(results, 6);
        ListView trackList = tracks.findViewById(R.id.listView);
        // 13 is the full match count, against the two-row preview. items() leaves out the footer
        // row, so it is not counted.
        host.runUntil("all tracks", () -> items(trackList).size() == 13, 10000);
        assertTrue(items(trackList).stream().anyMatch(t -> ((Track) t).title.equals("Harvest Dance")));
        // Home has to be back before the second viewAll, which reuses the same results list.
        tracks.finish();
        host.waitFor(HomeActivity.class, 5000);

        // ... and on the playlists header the matching playlist.
        SearchResultsSubActivity playlists = viewAll(results, 9);
        ListView playlistList = playlists.findViewById(R.id.listView);
        host.runUntil("playlists", () -> items(playlistList).size() == 1, 10000);
        assertEquals("Strings and Folk", ((PlaylistInfo) items(playlistList).get(0)).title);
    }

    @Test
    public void searchWithoutMatchesShowsEmptyStateAndClearingShowsTrendingAgain() throws Exception {
        openSearchTab();
        RecyclerView results = search("zzqx");
        // Zero rows and a visible empty view are the no-match branch of search's wait.
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, searchView(R.id.rlEmpty).getVisibility());

        ((SearchView) home.findViewById(R.id.svSearch)).setQuery("", false);
        // After the query is cleared, trending comes back and the result list is INVISIBLE rather
        // than GONE.
        host.run(200);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rvTrending).getVisibility());
        assertEquals(View.INVISIBLE, results.getVisibility());
    }

    /** The result rows of a "view all" list (its adapter adds a footer row after them). */
    private static List<?> items(ListView list) {
        // A ListView with header or footer views hands out a WrapperListAdapter. Unwrapping it
        // reaches the app's adapter, whose list holds only the result rows.
        android.widget.ListAdapter a = list.getAdapter();
        if (a instanceof android.widget.WrapperListAdapter)
            a = ((android.widget.WrapperListAdapter) a).getWrappedAdapter();
        if (a instanceof SearchResultTracksAdapter)
            return ((SearchResultTracksAdapter) a).getTracks();
        if (a instanceof SearchResultPlaylistsAdapter)
            return ((SearchResultPlaylistsAdapter) a).getItems();
        // Any other adapter gives an empty list, so a runUntil keeps polling instead of throwing.
        return new ArrayList<>();
    }

    /**
     * Reads only the "query" column of the app's suggestions provider. A null cursor yields an
     * empty list, and try-with-resources closes a non-null cursor.
     */
    private static List<String> recentQueries() {
        List<String> out = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://" + RuntimeEnvironment.getApplication().getString(R.string.config_search_authority) + "/suggestions"),
                new String[]{"query"}, null, null, null)) {
            while (c != null && c.moveToNext())
                out.add(c.getString(0));
        }
        return out;
    }
}
