/*
 * Singleton that pages through albums, either from a free-text release search or from an artist's
 * top albums, and broadcasts each page locally. A query starting with SEARCH_MARKER_ARTIST selects
 * artist mode: the rest of the string goes unencoded as the id to RequestV2ArtistAlbumTop with
 * type "audio". Any other query is URL-encoded and sent to RequestV2SearchReleases. Both modes
 * start with range -1, -1. continueSearch checks the marker again on the stored query to pick the
 * same request for the next ITEMS_PER_REQUEST items. Every response goes through albumsListener,
 * which appends to cachedItems, updates the paging fields and sends a SearchEventAlbums.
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
import no.rensavo.lib.api.v2.RequestV2ArtistAlbumTop;
import no.rensavo.lib.api.v2.RequestV2SearchReleases;
import no.rensavo.lib.events.SearchEventAlbums;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.utils.Logger;

/**
 *  Generic search class for continues search
 */
public class ReleaseSearcher extends BaseSearcher {
    /**
     * Prefix that switches search to artist mode; SEARCH_MARKER_ARTIST + "42" requests the top
     * albums for id "42".
     */
    public static final String SEARCH_MARKER_ARTIST = "no.rensavo.lib.manager.artistId";

    /**
     * Only the release-mode request made by search is stored here, so cancelLast cannot reach
     * artist-mode or continuation requests.
     */
    private RequestV2SearchReleases req;

    private static ReleaseSearcher instance = new ReleaseSearcher();

    public String cachedQuery;
    public List<AlbumInfo> cachedItems = Collections.synchronizedList(new ArrayList<AlbumInfo>());

    private ReleaseSearcher() {
    }

    public static ReleaseSearcher get() {
        return instance;
    }

    @Override
    public void search(String query) {
        clean();

        // Artist mode stores the query as-is, so the substring after the marker is the raw id,
        // both here and in continueSearch.
        if (query.startsWith(SEARCH_MARKER_ARTIST)) {
            this.query = query;
            cachedQuery = query;
            cachedItems.clear();

            new RequestV2ArtistAlbumTop(this.query.substring(SEARCH_MARKER_ARTIST.length()), "audio", -1, -1).exec(albumsListener);
        } else {
            try {
                this.query = URLEncoder.encode(query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                this.query = query;
            }
            cachedQuery = query;
            cachedItems.clear();

            // Range -1, -1 is used for the first page in release mode, as in artist mode.
            req = new RequestV2SearchReleases(this.query, -1, -1);
            req.exec(albumsListener);
        }
    }


    public void cancelLast() {
        if (req != null) {
            req.cancel();
        }
    }

    @Override
    public void continueSearch() {
        // Example: endPos 40 requests 41 to 60. The end is clamped to itemsCount when it would
        // exceed itemsCount.
        int end = endPos + ITEMS_PER_REQUEST;
        if (end > itemsCount) {
            end = itemsCount; // this will make sure we get all remaining items
        }

        // query holds the full marker-prefixed string in artist mode, so this test repeats the
        // mode choice made by search.
        if (query.startsWith(SEARCH_MARKER_ARTIST)) {
            new RequestV2ArtistAlbumTop(query.substring(SEARCH_MARKER_ARTIST.length()), "audio", endPos + 1, end).exec(albumsListener);
        } else {
            new RequestV2SearchReleases(query, endPos + 1, end).exec(albumsListener);
        }
    }

    /**
     * Shared by both modes and by continuation pages. On failure it broadcasts an empty event with
     * moreAvailable false and leaves the paging fields unchanged.
     */
    IResultListener<SearchResult<AlbumInfo>> albumsListener = (result, message) -> {
        SearchEventAlbums ev;
        if (result.errorRetrofit == null && result.data != null) {
            ev = new SearchEventAlbums();
            ev.setAlbums(result.data.items);
            ev.setMoreAvailable(result.data.moreAvailable());
            ev.setInitialSearch(result.data.startRange == 0);
            cachedItems.addAll(result.data.items);
            startPos = result.data.startRange;
            endPos = result.data.endRange;
            // These fields set the range of the next continueSearch call and the result of
            // canContinue.
            itemsCount = result.data.count;
            Logger.i(".v2api         ", "SearchReleases done, startRange=" + startPos + ", endRange=" + endPos + ", count=" + itemsCount + ", moreAvailable=" + result.data.moreAvailable());
        } else {
            ev = new SearchEventAlbums();
            ev.setAlbums(new ArrayList<AlbumInfo>());
            ev.setMoreAvailable(false);
        }
        fireSearchEventAlbums(ev);
    };

    private void fireSearchEventAlbums(SearchEventAlbums ev) {
        Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
        intent.putExtra("SearchResultEventAlbums", ev);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    @Override
    public void clean() {
        // Resets the paging fields to -1 and empties the cache; a response still in flight can
        // refill it, since nothing is cancelled here.
        super.clean();
        cachedItems.clear();
        cachedQuery = null;
    }
}
