/*
 * Singleton that runs a paged artist search through RequestV2SearchArtists and broadcasts each
 * response as a local SearchEventArtists. search resets state with clean, URL-encodes the query
 * and requests range 0 to 50. continueSearch asks for the next ITEMS_PER_REQUEST items after
 * endPos, reusing the stored encoded query. Both send results to artistsListener, which appends
 * items to cachedItems and copies startRange, endRange and count into the paging fields.
 * continueSearch and canContinue read those fields, so continueSearch needs a completed response
 * first.
 */
package no.rensavo.lib.manager;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.IResultListener;
import no.rensavo.lib.api.v2.RequestV2SearchArtists;
import no.rensavo.lib.events.SearchEventArtists;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.utils.Logger;

public class ArtistSearcher extends BaseSearcher {

    /**
     * Holds only the request started by search, so cancelLast cannot stop continuation requests.
     */
    private RequestV2SearchArtists req;

    private static ArtistSearcher instance = new ArtistSearcher();

    public String cachedQuery;
    /**
     * Accumulates every page of the current search in arrival order; search and clean clear it in
     * place rather than replacing it.
     */
    public List<Artist> cachedItems = Collections.synchronizedList(new ArrayList<Artist>());

    private ArtistSearcher() {
    }

    public static ArtistSearcher get() {
        return instance;
    }

    @Override
    public void search(String query) {
        clean();

        try {
            this.query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // query does not normally run.
            this.query =query;
        }
        // cachedQuery keeps the text as typed, while query keeps the encoded form that
        // continueSearch reuses.
        cachedQuery = query;
        cachedItems.clear();

        req = new RequestV2SearchArtists(this.query, 0, 50);
        req.exec(artistsListener);
    }

    public void cancelLast() {
        if (req != null) {
            req.cancel();
        }
    }

    @Override
    public void continueSearch() {
        int end = endPos + ITEMS_PER_REQUEST;
        // Example: endPos 50 requests 51 to 70. The clamp to itemsCount applies once the requested
        // end exceeds itemsCount.
        if (end > itemsCount) {
            end = itemsCount; // this will make sure we get all remaining items
        }
        new RequestV2SearchArtists(query, endPos + 1, end).exec(artistsListener);
    }

    /**
     * On failure the paging fields stay unchanged, and an empty event with moreAvailable false is
     * still broadcast; a startRange of 0 marks the first page.
     */
    IResultListener<SearchResult<Artist>> artistsListener = (result, message) -> {
        SearchEventArtists ev;
        if (result.errorRetrofit == null && result.data != null) {
            ev = new SearchEventArtists();
            ev.setArtists(result.data.items);
            ev.setMoreAvailable(result.data.moreAvailable());
            ev.setInitialSearch(result.data.startRange == 0);
            cachedItems.addAll(result.data.items);
            startPos = result.data.startRange;
            endPos = result.data.endRange;
            itemsCount = result.data.count;
            Logger.i(".v2api         ", "SearchArtists done, startRange=" + startPos + ", endRange=" + endPos + ", count=" + itemsCount + ", moreAvailable=" + result.data.moreAvailable());
        } else {
            ev = new SearchEventArtists();
            ev.setArtists(new ArrayList<Artist>());
            ev.setMoreAvailable(false);
        }
        fireSearchEventArtists(ev);
    };

    private void fireSearchEventArtists(SearchEventArtists ev) {
        // Every searcher uses this action; receivers tell the result types apart by the extra key.
        Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
        intent.putExtra("SearchResultEventArtists", ev);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void clean() {
        super.clean();
        cachedItems.clear();
        cachedQuery = null;
    }
}
