/*
 * Loads the featured artists through the DataFlowV2Request flow, for any user. fromWeb enqueues
 * the request with artist-image and cover-size headers. parseData turns the "artists" array into
 * Artist objects. updateDb writes them through updateArtistList, while fromDb reads them back
 * through getArtistsHomescreen.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2FeaturedArtists extends DataFlowV2Request<ArrayList<Artist>> {

    public static final String TYPE = "GetFeaturedArtists";
    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2FeaturedArtists() {
        super(TYPE);
    }

    @Override
    ArrayList<Artist> fromDb() {
        // Reads through a different query than the favourites request, although both store through
        // updateArtistList.
        return beatDB.getArtistsHomescreen();
    }

    @Override
    void fromWeb() {
        // No authentication check, so the request is sent for visitors too.
        restAPI.api().getFeaturedArtists(getHeaders()).enqueue(this);
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Artist-Image-Sizes", coverSize);
        // Both size headers carry one value, and parseData passes that same value to both size
        // arguments.
        headers.put("X-Release-Cover-Sizes", coverSize);
        return headers;
    }

    @Override
    void updateDb() {
        beatDB.updateArtistList(result.data);
    }

    @Override
    ArrayList<Artist> parseData(JSONObject object) {
        ArrayList<Artist> myData = new ArrayList<>();
        try {
            // Without an "artists" key the list is empty; a JSONException is logged, and the
            // artists parsed before it are returned.
            if (object.has("artists")) {
                JSONArray data = object.getJSONArray("artists");
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject obj = data.getJSONObject(i);
                    Artist artist = new Artist();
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
