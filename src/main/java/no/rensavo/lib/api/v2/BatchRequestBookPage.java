/*
 * Loads everything for one release page: the release with its reviews, notes, rating and series,
 * the user's own rating, the release's ratings, track bookmarks and up to twenty related releases,
 * all in one batch. fromDb assembles the same data from the database; updateDb writes the parsed
 * result back and stores the related releases as similar albums. A 404 reply triggers a broadcast
 * that closes the player and deletes the album's local metadata. Both fromDb and parseData end in
 * optimizeChanges, which reloads the user's rating from the database while a create or patch for
 * this release is still queued, so a local change is kept over the server's value.
 */
package no.rensavo.lib.api.v2;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.pending.BasePendingAction;
import no.rensavo.lib.api.pending.CreateUserRatingAction;
import no.rensavo.lib.api.pending.PatchUserRatingAction;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.BookData;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchRequestBookPage extends DataFlowV2Request<BookData> {
    public static final String TYPE = "BatchRequestBookPage";
    private String coverSize = ImageLoadHelper.albumListCoverSize();
    private String releaseId = null;
    /**
     * Only read in getHeaders, where it decides whether the X-Shop header is sent; it starts
     * false.
     */
    private boolean isPurchased = false;

    public BatchRequestBookPage(String id) {
        super(TYPE);
        this.releaseId = id;
    }

    @Override
    BookData fromDb() {
        BookData rv = new BookData();

        rv.setAlbum(beatDB.getAlbumWithTracks(releaseId));
        rv.setUserRatings(beatDB.getUserRating(releaseId));
        rv.setRatings(beatDB.getReleaseRatings(releaseId));
        rv.setBookmarks(beatDB.getBookmarkByAlbumId(releaseId));

        // Applies the same pending-action override as the web path, so both sources report the
        // user's rating the same way.
        return optimizeChanges(rv);
    }

    @Override
    void fromWeb() {
        restAPI.api().sendBatch(requestBodyBuilder.setBody(getRequestBody(
                releaseId,
                coverSize)).build(), getHeaders()).enqueue(this);
    }

    @Override
    void updateDb() {
        beatDB.updateAlbumWithTracks(result.data.getAlbum());
        beatDB.updateUserRating(releaseId, result.data.getUserRatings());
        beatDB.updateReleaseRatings(releaseId, result.data.getRatings());
        // Bookmarks are written only when the reply holds at least one, so an empty reply leaves
        // stored bookmarks unchanged.
        if (result.data.getBookmarks().size() > 0)
            beatDB.updateBookmarks(result.data.getBookmarks());
        beatDB.insertSimilarAlbums(releaseId, result.data.getRelatedReleases());
    }

    @Override
    BookData parseData(JSONObject response) {
        BookData bookData = new BookData();

        try {
            if (response.has("responses")) {
                bookData.fromJsonV2(
                        response.getJSONArray("responses"),
                        coverSize,
                        beatDB);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        // On a 404 the broadcast carries the album id and the local metadata is deleted, but the
        // parsed, mostly empty data is still returned below.
        if (bookData.isBook404()) {
            Logger.d(".404          ", "Sending 404 from " + TYPE + " for " + releaseId);
            Intent intent = new Intent("no.rensavo.SHOW_ERROR_AND_CLOSE_PLAYER");
            intent.putExtra("AlbumId", releaseId);
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
            DataProvider.get().deleteAlbumMetadata(releaseId);
        }

        return optimizeChanges(bookData);
    }

    // Pending action types: 22 = create user rating, 21 = patch user rating
    private BookData optimizeChanges(BookData bookData) {
        // Loads every queued action of either rating type, then keeps only those for this release.
        List<BasePendingAction> actionList = beatDB.getPendingActionsByTypes(22, 21);
        for (int i = 0; i < actionList.size(); i++) {
            switch (actionList.get(i).getType()) {
                case 22:
                    // The type code decides which action class the element is cast to; a match
                    // replaces the parsed user ratings with the database's current ones for this
                    // release.
                    if (this.releaseId.equals(((CreateUserRatingAction) actionList.get(i)).getReleaseId()))
                        bookData.setUserRatings(beatDB.getUserRating(((CreateUserRatingAction) actionList.get(i)).getReleaseId()));
                    break;
                case 21:
                    if (this.releaseId.equals(((PatchUserRatingAction) actionList.get(i)).getReleaseId()))
                        bookData.setUserRatings(beatDB.getUserRating(((PatchUserRatingAction) actionList.get(i)).getReleaseId()));
                    break;
            }
        }
        return bookData;
    }

    private JSONObject getRequestBody(String albumId, String coverSize) {
        JSONObject o = new JSONObject();
        try {
            JSONArray requestsList = new JSONArray();
            JSONObject headers = new JSONObject();

            JSONObject item = new JSONObject();
            // A single comma-separated list asks the release call to embed reviews, notes, rating
            // and series releases in one reply.
            headers.put("X-Include", "release-reviews, release-notes, release-rating, series-releases");
            headers.put("X-Actor-Image-Sizes", coverSize);

            item.put("method", "GET");
            item.put("url", "/v2/releases/" + albumId);
            item.put("headers", headers);

            requestsList.put(item);

            JSONObject ratings = new JSONObject();
            ratings.put("method", "GET");
            ratings.put("url", "/v2/ratings?entity_type=release&entity_id=" + albumId);

            requestsList.put(ratings);

            JSONObject releaseRatings = new JSONObject();
            releaseRatings.put("method", "GET");
            releaseRatings.put("url", "/v2/releases/" + albumId + "/ratings");

            requestsList.put(releaseRatings);

            JSONObject bookmarks = new JSONObject();
            bookmarks.put("method", "GET");
            bookmarks.put("url", "/v2/releases/" + albumId + "/tracks/bookmarks");

            requestsList.put(bookmarks);

            JSONObject similarReleases = new JSONObject();
            JSONObject similarAlbumsHeaders = new JSONObject();
            // Limits related releases to the first twenty, positions 0 through 19.
            similarAlbumsHeaders.put("Range", "0-19");
            similarReleases.put("method", "GET");
            similarReleases.put("url", "/v2/releases/" + albumId + "/related/releases");
            similarReleases.put("headers", similarAlbumsHeaders);

            requestsList.put(similarReleases);

            o.put("requests", requestsList);
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return o;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        // X-Shop "all" is added only when isPurchased is true.
        if (isPurchased)
            headers.put("X-Shop", "all");
        return headers;
    }

    @Override
    protected SelfParcel<BookData> getSelfParcel() {
        // Rebuilds the BookData from a Parcel with readParcelable, using BookData's class loader.
        return p -> (BookData) p.readParcelable(BookData.class.getClassLoader());
    }
}
