/*
 * Loads the bookmarks set on one track, from the local database by track id or from the server,
 * and writes every bookmark that the server returns into the database. fromWeb sends the track id
 * with a cover-size header and passes this request as the callback. parseData builds the list from
 * the "bookmarks" array, and updateDb stores each entry in it. getSelfParcel restores the list as
 * a typed Bookmark list.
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

public class RequestV2BookmarksTrack extends DataFlowV2Request<ArrayList<Bookmark>> {
    public static final String TYPE = "RequestV2BookmarksTrack";
    private String trackId;
    /**
     * Read once from ImageLoadHelper when the request is built and reused for every header map.
     */
    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2BookmarksTrack(String trackId) {
        super(TYPE);
        this.trackId = trackId;
    }

    /**
     * Get Bookmarks from database
     */
    @Override ArrayList<Bookmark> fromDb() {
        return beatDB.getBookmarkByTrackId(trackId);
    }

    /**
     * Get Bookmarks from server
     */
    @Override void fromWeb() {
        // Unlike the release request, only the cover-size header is sent here, with no shop
        // header.
        restAPI.api().getBookmarksTrack(trackId, getHeaders())
                .enqueue(this);
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);

        return headers;
    }

    /**
     * Update bookmarks in database
     */
    @Override void updateDb() {
        // Every entry is stored, whatever its entity type. When result.data is null, nothing is
        // written.
        if(result.data != null) {
            // Insert each bookmark into database
            for(int i=0 ; i<result.data.size() ; i++) {
                beatDB.updateBookmark(result.data.get(i));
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

        // A missing "bookmarks" key yields an empty list, never null.
        if(json.has("bookmarks")) {
            try {
                // Parse bookmarks from json response
                JSONArray bookmarksArray = json.getJSONArray("bookmarks");
                for(int i=0 ; i<bookmarksArray.length() ; i++) {
                    Bookmark bookmark = new Bookmark();
                    // A JSONException ends the loop early. The bookmarks already added are still
                    // returned.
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
                return in.createTypedArrayList(Bookmark.CREATOR);
            }
        };
    }
}
