/*
 * Singleton that runs a paged playlist search through RequestV2SearchPlaylists and broadcasts each
 * page locally. search resets state, URL-encodes the query, increments searchGeneration and sends
 * a request with range -1, -1. continueSearch asks for ITEMS_PER_REQUEST more items after endPos
 * under the same generation. listenerFor binds each request to the generation current when it was
 * sent, so responses from a search superseded by a newer search call are dropped, while
 * continuation pages of the current search still pass. Accepted pages are appended to cachedItems,
 * update the paging fields and are broadcast as a SearchEventPlaylists.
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
import no.rensavo.lib.api.v2.RequestV2SearchPlaylists;
import no.rensavo.lib.events.SearchEventPlaylists;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.utils.Logger;

/**
 * Searcher object to handle continues search
 */
public class PlaylistSearcher extends BaseSearcher {
    private static PlaylistSearcher instance = new PlaylistSearcher();

    public String cachedQuery;
    /**
     * Holds every accepted page of the current generation in arrival order; it is cleared in
     * place, never replaced.
     */
    public List<PlaylistInfo> cachedItems = Collections.synchronizedList(new ArrayList<PlaylistInfo>());

    private PlaylistSearcher() {
    }

    public static PlaylistSearcher get() {
        return instance;
    }

    @Override
    public void search(String query) {
        clean();

        try {
            this.query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.query =query;
        }
        cachedQuery = query;
        cachedItems.clear();

        // Incremented before the listener is made. Example: search("a") runs under generation 1
        // and search("b") under 2, so "a"'s listener sees 1 != 2 and discards its result.
        searchGeneration++;
        new RequestV2SearchPlaylists(this.query, -1, -1).exec(listenerFor(searchGeneration));
    }

    @Override
    public void continueSearch() {
        // Example: endPos 40 requests 41 to 60. The end is clamped to itemsCount when it would
        // exceed itemsCount.
        int end = endPos + ITEMS_PER_REQUEST;
        if(end > itemsCount) {
            end = itemsCount; // this will make sure we get all remaining items
        }
        // Needs a prior response to have set endPos and itemsCount; it reuses the current
        // generation so the page is accepted.
        new RequestV2SearchPlaylists(query, endPos+1, end).exec(listenerFor(searchGeneration));
    }

    /**
     * Written by search and read by the listener callbacks; volatile, so each read sees the latest
     * write.
     */
    private volatile int searchGeneration;

    /**
     * Handles both first and continued pages of the search started as this generation; startRange 0
     * marks the first. On failure an empty event with moreAvailable false is still broadcast.
     */
    private IResultListener<SearchResult<PlaylistInfo>> listenerFor(final int generation) {
        return (result, message) -> {
        if (generation != searchGeneration) {
            return;
        }
        SearchEventPlaylists ev;
        if (result.errorRetrofit == null && result.data != null) {
            ev = new SearchEventPlaylists();
            ev.setPlaylists(result.data.items);
            ev.setMoreAvailable(result.data.moreAvailable());
            ev.setInitialSearch(result.data.startRange == 0);
            cachedItems.addAll(result.data.items);
            // These fields drive the range of the next continueSearch call and the result of
            // canContinue.
            startPos = result.data.startRange;
            endPos = result.data.endRange;
            itemsCount = result.data.count;
            Logger.i(".v2api         ", "SearchReleases done, startRange=" + startPos + ", endRange=" + endPos + ", count=" + itemsCount + ", moreAvailable=" + result.data.moreAvailable());
        } else {
            ev = new SearchEventPlaylists();
            ev.setPlaylists(new ArrayList<PlaylistInfo>());
            ev.setMoreAvailable(false);
        }
        fireSearchEventPlaylists(ev);
    };
    }

    private void fireSearchEventPlaylists(SearchEventPlaylists ev) {
        Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
        intent.putExtra("SearchResultEventPlaylists", ev);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void clean() {
        super.clean();
        cachedItems.clear();
        cachedQuery = null;
    }
}
