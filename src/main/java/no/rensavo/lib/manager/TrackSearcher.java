/*
 * Runs track searches against the v2 API and publishes each page of results as a local broadcast.
 * search() resets state, stores the query and sends either an artist top-tracks request, when the
 * term carries the artist marker, or a URL-encoded text search. continueSearch() asks for the next
 * page using the stored query and the inherited range fields. Both kinds of request report to
 * tracksListener, which caches the items, records the returned range and count, and broadcasts a
 * SearchEventTracks. The one shared instance means continueSearch depends on an earlier successful
 * search having set query, endPos and itemsCount.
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
import no.rensavo.lib.api.v2.RequestV2ArtistTrackTop;
import no.rensavo.lib.api.v2.RequestV2SearchTracks;
import no.rensavo.lib.events.SearchEventTracks;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.Logger;

/**
 * Singleton holding the state of a track search.
 */
public class TrackSearcher extends BaseSearcher {

    /** A query starting with this prefix carries an artist id instead of search text. **/
    final public static String SEARCH_MARKER_ARTIST = "no.rensavo.lib.manager.artistId";

    /**
     * Created eagerly, so get() needs no locking and every caller shares the same search state.
     */
    private static TrackSearcher instance = new TrackSearcher();

    /**
     * Holds the term as given, not URL-encoded, including the artist marker for artist searches;
     * null after clean().
     */
    public String cachedQuery;

    /**
     * Collects the items of every page since the last search() or clean(), since the listener
     * appends rather than replaces.
     */
    public List<Track> cachedItems = Collections.synchronizedList(new ArrayList<>());

    /**
     * On an error or missing data it broadcasts code 0 with an empty list and no more pages, and
     * leaves the range fields unchanged, so a later continueSearch asks for the same page again.
     * On success it broadcasts code 1, and the page counts as initial when startRange is 0.
     */
    IResultListener<SearchResult<Track>> tracksListener = (result, request) -> {
        SearchEventTracks event;
        if (result.errorRetrofit != null || result.data == null) {
            event = new SearchEventTracks(0);
            event.setTracks(new ArrayList<>());
            event.setMoreAvailable(false);
        } else {
            event = new SearchEventTracks(1);
            event.setTracks(result.data.items);
            event.setMoreAvailable(result.data.moreAvailable());
            event.setInitialSearch(result.data.startRange == 0);
            cachedItems.addAll(result.data.items);

            startPos = result.data.startRange;
            endPos = result.data.endRange;
            itemsCount = result.data.count;
            Logger.i(".v2api         ", "SearchTracks done, startRange=" + startPos + ", endRange=" + endPos + ", count=" + itemsCount + ", moreAvailable=" + result.data.moreAvailable());
        }
        fireSearchEventTracks(event);
    };

    private TrackSearcher() {
    }

    public static TrackSearcher get() {
        return instance;
    }


    @Override
    public void search(final String term) {
        // Clears earlier items and range before the new query is stored, so pages of the old
        // search cannot mix with the new one.
        clean();

        if (term.startsWith(SEARCH_MARKER_ARTIST)) {
            // The marked term is kept unencoded so continueSearch can detect the marker again; the
            // artist id is the text after the prefix, so marker plus "123" gives id "123".
            this.query = term;
            cachedQuery = term;
            cachedItems.clear();

            RequestV2ArtistTrackTop request = new RequestV2ArtistTrackTop(query.substring(SEARCH_MARKER_ARTIST.length()), -1, -1);
            request.exec(tracksListener);
        } else {
            // the query is sent URL-encoded
            try {
                query = URLEncoder.encode(term, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Falls back to the raw term if UTF-8 encoding is reported unsupported.
                query = term;
            }
            cachedQuery = term;
            cachedItems.clear();

            // Both initial requests pass -1 for the range bounds, whereas continueSearch passes
            // explicit bounds.
            RequestV2SearchTracks request = new RequestV2SearchTracks(query, -1, -1);
            request.exec(tracksListener);
        }
    }


    @Override
    public void continueSearch() {
        // The next page is the 20 items after endPos. With endPos 19 and itemsCount 100 it asks
        // for 20..39. The end is capped to itemsCount when it would exceed itemsCount.
        int requestEnd = endPos + 20;
        if (requestEnd > itemsCount) {
            requestEnd = itemsCount;
        }
        // Same branch test as search(), applied to the stored query; in the text branch that query
        // is already encoded and is passed as it is.
        if (query.startsWith(SEARCH_MARKER_ARTIST)) {
            RequestV2ArtistTrackTop request = new RequestV2ArtistTrackTop(query.substring(SEARCH_MARKER_ARTIST.length()),
                    endPos + 1, requestEnd);
            request.exec(tracksListener);
        } else {
            RequestV2SearchTracks request = new RequestV2SearchTracks(query, endPos + 1, requestEnd);
            request.exec(tracksListener);
        }
    }


    private void fireSearchEventTracks(SearchEventTracks event) {
        // Receivers must match this action and extra key; UserSearcher uses the same action with a
        // different key.
        Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
        intent.putExtra("SearchResultEventTracks", event);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }


    @Override
    public void clean() {
        super.clean();
        // After the base reset, this class also drops its own cache and raw query.
        cachedItems.clear();
        cachedQuery = null;
    }
}
