/*
 * Loads the bookmarks of one release, either from the local database by album id or from the
 * server, and stores the track bookmarks that the server returns. fromWeb sends the release id
 * with cover-size and shop headers and passes this request as the callback of the queued call.
 * parseData turns the "bookmarks" array into Bookmark objects, and updateDb then writes only the
 * entries whose entity_type is "track". getSelfParcel rebuilds the list from a Parcel as a typed
 * list of Bookmark.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.Bookmark;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2BookmarksRelease extends DataFlowV2Request<ArrayList<Bookmark>> {
    public static final String TYPE = "RequestV2BookmarksRelease";
    private String releaseId;
    /**
     * Computed once, when the request is built, and sent as a header so that cover data in the
     * server answer matches the size the list screens load.
     */
    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2BookmarksRelease(String releaseId) {
        super(TYPE);
        this.releaseId = releaseId;
    }

    /**
     * Get Bookmarks from database
     */
    @Override ArrayList<Bookmark> fromDb() {
        // The release id is used as the album id in the database lookup.
        return beatDB.getBookmarkByAlbumId(releaseId);
    }

    /**
     * Get Bookmarks from server
     */
    @Override void fromWeb() {
        restAPI.api().getBookmarksRelease(releaseId, getHeaders()).enqueue(this);
    }

    /**
     * Builds a new map on each call. Both header values stay the same for the life of the request.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        headers.put("X-Shop", "all");
        return headers;
    }

    /**
     * Update track bookmarks in database
     */
    @Override void updateDb() {
        // Stores nothing when the parsed data is null. Any entry whose entity_type is not "track"
        // is left out of the database, even though parseData kept it in the list.
        if(result.data != null) {
            // Insert each track bookmark into database
            for(int i=0 ; i<result.data.size() ; i++) {
                if(result.data.get(i).entity_type.equals("track")) {
                    beatDB.updateBookmark(result.data.get(i));
                }
            }
        }
    }

    /**
     * Parse a list of Bookmarks from a JSON response
     * @param json JSON
     * @return ArrayList of Bookmarks
     */
    @Override ArrayList<Bookmark> parseData(JSONObject json) {
        ArrayList<Bookmark> result = new ArrayList<>();

        // A response without a "bookmarks" key gives an empty list rather than null, so updateDb
        // finds nothing to store.
        if(json.has("bookmarks")) {
            try {
                // Parse bookmarks from json response
                JSONArray bookmarksArray = json.getJSONArray("bookmarks");
                for(int i=0 ; i<bookmarksArray.length() ; i++) {
                    Bookmark bookmark = new Bookmark();
                    // If getJSONArray or get throws JSONException, the loop stops and the list
                    // returned below holds only the bookmarks parsed before the failure.
                    bookmark.fromJsonV2((JSONObject) bookmarksArray.get(i));
                    result.add(bookmark);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /* * * * *
    * PARCELABLE RELATED
    * * * * */
    @Override
    protected SelfParcel<ArrayList<Bookmark>> getSelfParcel() {
        return new SelfParcel<ArrayList<Bookmark>>() {
            @Override
            public ArrayList<Bookmark> readFromParcel(final Parcel in) {
                // Uses Bookmark.CREATOR, so the parcel must hold the list written as a typed list
                // of Bookmark.
                return in.createTypedArrayList(Bookmark.CREATOR);
            }
        };
    }
}
