/*
 * Runs user searches against the v2 API in the same way as the track searcher, but only as plain
 * text searches. search() resets state, URL-encodes the term and requests the first page with
 * fixed bounds, keeping that request so cancelLast() can cancel it. continueSearch() requests
 * later pages from the inherited range fields. Every response passes through usersListener, which
 * caches the items, updates the range and broadcasts a SearchEventUsers.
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
import no.rensavo.lib.api.v2.RequestV2SearchUsers;
import no.rensavo.lib.events.SearchEventUsers;
import no.rensavo.lib.model.SearchResult;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.Logger;

/**
 * Singleton holding the state of a user search.
 */
public class UserSearcher extends BaseSearcher {
    private static UserSearcher instance = new UserSearcher();

    public String cachedQuery;

    /**
     * Set only by search(); continuation requests are not kept, so cancelLast() cannot reach them.
     */
    private RequestV2SearchUsers req;

    public List<User> cachedItems = Collections.synchronizedList(new ArrayList<>());

    /**
     * Mirrors the track listener, but the event takes no result code; on failure the range fields
     * keep the last successful page.
     */
    IResultListener<SearchResult<User>> usersListener = (result, request) -> {
        SearchEventUsers event;
        if (result.errorRetrofit != null || result.data == null) {
            event = new SearchEventUsers();
            event.setUsers(new ArrayList<>());
            event.setMoreAvailable(false);
        } else {
            event = new SearchEventUsers();
            event.setUsers(result.data.items);
            event.setMoreAvailable(result.data.moreAvailable());
            event.setInitialSearch(result.data.startRange == 0);
            cachedItems.addAll(result.data.items);

            startPos = result.data.startRange;
            endPos = result.data.endRange;
            itemsCount = result.data.count;
            Logger.i(".v2api         ", "SearchUsers done, startRange=" + startPos + ", endRange=" + endPos + ", count=" + itemsCount + ", moreAvailable=" + result.data.moreAvailable());
        }
        fireSearchEventUsers(event);
    };

    private UserSearcher() {
    }

    public static UserSearcher get() {
        return instance;
    }


    @Override
    public void search(final String term) {
        clean();

        // the query is sent URL-encoded
        try {
            query = URLEncoder.encode(term, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            query = term;
        }
        cachedQuery = term;
        cachedItems.clear();

        // The first page uses explicit bounds 0 to 50, and later pages come 20 at a time.
        req = new RequestV2SearchUsers(query, 0, 50);
        req.exec(usersListener);
    }


    public void cancelLast() {
        if (req != null) {
            req.cancel();
        }
    }

    @Override
    public void continueSearch() {
        // With endPos 50 and itemsCount 60, requestEnd 70 is capped to 60 and the request asks for
        // 51..60.
        int requestEnd = endPos + 20;
        if (requestEnd > itemsCount) {
            requestEnd = itemsCount;
        }
        RequestV2SearchUsers request = new RequestV2SearchUsers(query, endPos + 1, requestEnd);
        request.exec(usersListener);
    }


    private void fireSearchEventUsers(SearchEventUsers event) {
        Intent intent = new Intent("no.rensavo.SEARCH_RESULT");
        // Uses the same action as track results; receivers tell the two apart by this extra key.
        intent.putExtra("SearchResultEventArtists", event);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }


    @Override
    public void clean() {
        super.clean();
        // Drops the cache and raw query after the base reset; req is left in place, so
        // cancelLast() can still reach the last initial request.
        cachedItems.clear();
        cachedQuery = null;
    }
}
