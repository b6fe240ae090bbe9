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
import no.rensavo.lib.api.v2.RequestV2BatchSearch;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.events.SearchEventAlbums;
import no.rensavo.lib.events.SearchEventArtists;
import no.rensavo.lib.events.SearchEventTracks;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.Track;

/**
 * Singleton that runs one combined search for tracks, albums and artists through
 * RequestV2BatchSearch and broadcasts three local events. search cancels the previous listener,
 * ignores queries shorter than 2 characters, resets the caches, URL-encodes the query and requests
 * range 0 to 4 with request type "network". Each search gets its own CancelableResultListener, so
 * cancelling one drops only that search's late response, without touching the caches or
 * broadcasting. The listener reads albums, tracks and artists from response indices 0, 1 and 2,
 * appends each to its cache, and sends tracks, albums, then artists events.
 */
public class BatchSearcher extends BaseSearcher {
    /**
     * Indices into the batch response list: albums 0, tracks 1, artists 2.
     */
    public static final int SEARCH_RESULT_TRACKS = 1;
    public static final int SEARCH_RESULT_ARTISTS_FABEL = 1;
    public static final int SEARCH_RESULT_ALBUMS = 0;
    public static final int SEARCH_RESULT_ALBUMS_FABEL = 0;
    public static final int SEARCH_RESULT_ARTISTS = 2;

    /**
     * The listener of the most recent search only; search and cancel set its flag.
     */
    private CancelableResultListener batchListener;

    private static BatchSearcher instance = new BatchSearcher();

    public String cachedQuery;
    /**
     * The caches are cleared in place and never replaced, so outside references to them see each
     * new search's contents.
     */
    public List<Track> cachedTrackItems = Collections.synchronizedList(new ArrayList<Track>());
    public List<AlbumInfo> cachedAlbumInfoItems = Collections.synchronizedList(new ArrayList<AlbumInfo>());
    public List<Artist> cachedArtistItems = Collections.synchronizedList(new ArrayList<Artist>());

    private BatchSearcher() {
    }

    public static BatchSearcher get() {
        return instance;
    }

    @Override
    public void search(String query) {
        // The cancel runs before the length check, so even a too-short query stops the previous
        // search's result from arriving.
        if(batchListener!=null) {
            batchListener.cancel();
        }
        
        // A null query throws here. A query shorter than 2 characters returns while leaving the
        // previous caches and cachedQuery in place; for example, going from "ab" to "a" drops
        // "ab"'s pending result but keeps items already cached for "ab".
        if (query.length() < 2) {
            return;
        }

        clean();

        try {
            this.query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.query =query;
        }
        cachedQuery = query;
        cachedTrackItems.clear();
        cachedAlbumInfoItems.clear();
        cachedArtistItems.clear();

        // A fresh instance per search, so cancelling it affects only this request and not later
        // ones.
        batchListener = new CancelableResultListener();
        RequestV2BatchSearch req = new RequestV2BatchSearch(this.query, 0, 4);
        req.setRequestType("network");
        req.exec(batchListener);
    }

    @Override
    public void continueSearch() {
        // Do nothing, cant continue for this type of search
    }

    /**
     * Per-search listener whose flag is set by cancel and checked first in onResult.
     */
    private class CancelableResultListener implements IResultListener<ArrayList<SearchResult>> {
        private boolean isCancelled = false;

        @Override
        public void onResult(V2Result<ArrayList<SearchResult>> result, String message) {
            if(isCancelled) {
                return; // Only allow non cancelled reqs to process result
            }

            SearchEventTracks evT;
            SearchEventAlbums evA;
            SearchEventArtists evAr;

            // On success each of the three result kinds is appended to its cache and turned into
            // an event; startRange 0 marks an initial search.
            if (result.errorRetrofit == null && result.data != null) {
                SearchResult<Track> resTracks = result.data.get(SEARCH_RESULT_TRACKS);
                evT = new SearchEventTracks(SEARCH_RESULT_TRACKS);
                evT.setTracks(resTracks.items);
                evT.setMoreAvailable(resTracks.moreAvailable());
                evT.setInitialSearch(resTracks.startRange == 0);
                cachedTrackItems.addAll(resTracks.items);

                SearchResult<AlbumInfo> resAlbums = result.data.get(SEARCH_RESULT_ALBUMS);
                evA = new SearchEventAlbums();
                evA.setAlbums(resAlbums.items);
                evA.setMoreAvailable(resAlbums.moreAvailable());
                evA.setInitialSearch(resAlbums.startRange == 0);
                cachedAlbumInfoItems.addAll(resAlbums.items);

                SearchResult<Artist> resArtists = result.data.get(SEARCH_RESULT_ARTISTS);
                evAr = new SearchEventArtists();
                evAr.setArtists(resArtists.items);
                evAr.setMoreAvailable(resArtists.moreAvailable());
                evAr.setInitialSearch(resArtists.startRange == 0);
                cachedArtistItems.addAll(resArtists.items);
            } else {
                evT = new SearchEventTracks(0);
                evT.setTracks(new ArrayList<>());
                evT.setMoreAvailable(false);

                evA = new SearchEventAlbums();
                evA.setAlbums(new ArrayList<>());
                evA.setMoreAvailable(false);

                evAr = new SearchEventArtists();
                evAr.setArtists(new ArrayList<>());
                evAr.setMoreAvailable(false);
            }
            // Three separate broadcasts on the same action, told apart by their extra keys.
            fireSearchEventTracks(evT);
            fireSearchEventAlbums(evA);
            fireSearchEventArtists(evAr);
        }

        public void cancel() {
            isCancelled = true;
        }
    }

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

    private void fireSearchEventArtists(SearchEventArtists ev) {
        Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
        intent.putExtra("SearchResultEventArtists", ev);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Does not cancel the pending listener; a response that arrives later still refills the caches
     * unless cancel is called.
     */
    @Override
    public void clean() {
        super.clean();
        cachedArtistItems.clear();
        cachedAlbumInfoItems.clear();
        cachedTrackItems.clear();
        cachedQuery = null;
    }

    /**
     * Stops delivery of the latest search's response; calling it again has no further effect.
     */
    public void cancel() {
        if(batchListener != null) {
            batchListener.cancel();
        }
    }
}
