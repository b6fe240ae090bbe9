/*
 * Singleton that fetches an artist's top albums and tracks with one RequestV2BatchArtistTop call
 * and broadcasts them as two local events. search resets state, stores the query without
 * URL-encoding, gives both caches fresh lists and requests range 0 to 9. batchListener reads
 * albums from response index 0 and tracks from index 1, appends them to the caches, and sends a
 * tracks event followed by an albums event. continueSearch does nothing, so only the first batch
 * is ever fetched.
 */
package no.rensavo.lib.manager;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.IResultListener;
import no.rensavo.lib.api.v2.RequestV2BatchArtistTop;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.events.SearchEventAlbums;
import no.rensavo.lib.events.SearchEventTracks;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.Track;

/**
 *  Generic search class to query for most popular albums and tracks for an artist
 */
public class BatchArtistTopSearcher extends BaseSearcher {
    /**
     * Indices into the response list; the tracks constant is also passed to the SearchEventTracks
     * constructor.
     */
    public static final int SEARCH_RESULT_ALBUMS = 0;
    public static final int SEARCH_RESULT_TRACKS = 1;

    private static BatchArtistTopSearcher instance = new BatchArtistTopSearcher();

    public String cachedQuery;
    /**
     * Replaced with a new list on every search and set to null by clean; the list's identity marks
     * which search is current.
     */
    public ArrayList<Track> cachedTrackItems;
    public ArrayList<AlbumInfo> cachedAlbumInfoItems;

    private BatchArtistTopSearcher() {
    }

    public static BatchArtistTopSearcher get() {
        return instance;
    }

    @Override
    public void search(String query) {
        clean();

        // Unlike the other searchers, the query is not URL-encoded here.
        this.query = query;
        cachedQuery = query;
        cachedTrackItems = new ArrayList<>();
        cachedAlbumInfoItems = new ArrayList<>();

        // Captures this search's list so a response is forwarded only while that list is still the
        // current cache.
        final ArrayList<Track> requestTrackItems = cachedTrackItems;
        new RequestV2BatchArtistTop(this.query, 0, 9).exec(new IResultListener<ArrayList<SearchResult>>() {
            @Override
            public void onResult(V2Result<ArrayList<SearchResult>> result, String message) {
                // Example: search("a") and then search("b") before "a" answers; "a"'s captured
                // list is no longer cachedTrackItems, so its result is dropped. After clean,
                // cachedTrackItems is null, so this check also fails.
                if (requestTrackItems == cachedTrackItems) {
                    batchListener.onResult(result, message);
                }
            }
        });
    }

    /**
     * Has no cancel flag; search only forwards the response of the latest request to it.
     */
    private IResultListener<ArrayList<SearchResult>> batchListener = new IResultListener<ArrayList<SearchResult>>() {
        @Override
        public void onResult(V2Result<ArrayList<SearchResult>> result, String message) {
            SearchEventTracks evT;
            SearchEventAlbums evA;

            if (result.errorRetrofit == null && result.data != null) {
                SearchResult<Track> resTracks = result.data.get(SEARCH_RESULT_TRACKS);
                evT = new SearchEventTracks(SEARCH_RESULT_TRACKS);
                evT.setTracks(resTracks.items);
                evT.setMoreAvailable(resTracks.moreAvailable());
                evT.setInitialSearch(resTracks.startRange == 0);
                // Only responses that passed the identity check reach here, so these items land in
                // the lists of the search that sent them.
                cachedTrackItems.addAll(resTracks.items);

                SearchResult<AlbumInfo> resAlbums = result.data.get(SEARCH_RESULT_ALBUMS);
                evA = new SearchEventAlbums();
                evA.setAlbums(resAlbums.items);
                evA.setMoreAvailable(resAlbums.moreAvailable());
                evA.setInitialSearch(resAlbums.startRange == 0);
                cachedAlbumInfoItems.addAll(resAlbums.items);
            } else {
                evT = new SearchEventTracks(0);
                evT.setTracks(new ArrayList<>());
                evT.setMoreAvailable(false);

                evA = new SearchEventAlbums();
                evA.setAlbums(new ArrayList<>());
                evA.setMoreAvailable(false);
            }
            // Tracks are sent before albums, both on the same action under different extra keys.
            fireSearchEventTracks(evT);
            fireSearchEventAlbums(evA);
        }
    };

    private void fireSearchEventTracks(SearchEventTracks ev) {
        Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
        intent.putExtra("SearchResultEventTracks", ev);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    private void fireSearchEventAlbums(SearchEventAlbums ev) {
        Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
        intent.putExtra("SearchResultEventAlbums", ev);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void clean() {
        super.clean();
        cachedAlbumInfoItems = null;
        cachedTrackItems = null;
        cachedQuery = null;
    }

    /**
     * No paging is done; this class never updates the paging fields, so they keep their reset
     * value of -1.
     */
    @Override
    public void continueSearch() {

    }
}
