/*
 * Fetches the user's favourite artists through the DataFlowV2Request flow. The cached list comes
 * from the database, the web request is enqueued only for an authenticated user, and the
 * response's "artists" array is parsed into Artist objects. Those artists are written back through
 * updateArtistList.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2FavouriteArtists extends DataFlowV2Request<ArrayList<Artist>> {

    public static final String TYPE = "GetFavouriteArtists";
    private final LoginManager loginManager;
    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2FavouriteArtists() {
        super(TYPE);
        loginManager = LoginManager.get();
    }

    @Override
    ArrayList<Artist> fromDb() {
        // Reads the cache with no login check, unlike fromWeb, so cached artists are returned
        // whether or not the user is signed in.
        return beatDB.getArtistsFavourite();
    }

    @Override
    void fromWeb() {
        // If the user is not authenticated, nothing is enqueued and this callback never receives a
        // response.
        if (loginManager.isAuthenticated()) {
            restAPI.api().getFavoriteArtists(loginManager.getLoggedUserId(), getHeaders()).enqueue(this);
        }
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        // Artist images and release covers are both requested at the list cover size.
        headers.put("X-Artist-Image-Sizes", coverSize);
        return headers;
    }

    @Override
    void updateDb() {
        // Uses the same store method as RequestV2FeaturedArtists.
        beatDB.updateArtistList(result.data);
    }

    @Override
    ArrayList<Artist> parseData(JSONObject object) {
        ArrayList<Artist> myData = new ArrayList<>();
        try {
            // A missing "artists" key yields an empty list; a JSONException is logged, and the
            // artists parsed before it are kept.
            if (object.has("artists")) {
                JSONArray data = object.getJSONArray("artists");
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject obj = data.getJSONObject(i);
                    Artist artist = new Artist();
                    // coverSize is passed for both size arguments, matching the two headers sent
                    // with the request.
                    artist.fromJsonV2(obj, coverSize, coverSize, true);
                    myData.add(artist);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return myData;
    }

    @Override
    protected SelfParcel<ArrayList<Artist>> getSelfParcel() {
        return parcel -> parcel.createTypedArrayList(Artist.CREATOR);
    }
}
