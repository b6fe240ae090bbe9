/*
 * Fetches the user's favourite tracks through the DataFlowV2Request flow. fromDb reads the cached
 * favourites. fromWeb enqueues a request only for an authenticated user, with the cover-size
 * header. parseData maps the "tracks" array to Track objects, which updateDb stores.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get a list of user's favorite tracks.
 */
public class RequestV2FavouriteTracks extends DataFlowV2Request<ArrayList<Track>> {

    /**
     * Unlike the other favourites keys, this one is the class name rather than a "Get…" string.
     */
    public static final String TYPE = "RequestV2FavouriteTracks";
    private final LoginManager loginManager;
    private String coverSize = ImageLoadHelper.albumListCoverSize();

    public RequestV2FavouriteTracks() {
        super(TYPE);
        loginManager = LoginManager.get();
    }

    @Override
    ArrayList<Track> fromDb() {
        return beatDB.getFavouriteTracks();
    }

    @Override
    void fromWeb() {
        // Without authentication, no request is made and only the cached result from fromDb is
        // available.
        if (loginManager.isAuthenticated()) {
            restAPI.api().getFavoriteTracks(loginManager.getLoggedUserId(), getHeaders()).enqueue(this);
        }
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);
        return headers;
    }

    @Override
    void updateDb() {
        // Stores the parsed tracks with both boolean flags off.
        beatDB.updateTracks(result.data, false, false);
    }

    @Override
    ArrayList<Track> parseData(JSONObject object) {
        ArrayList<Track> myData = new ArrayList<>();
        try {
            // Without a "tracks" key the result is an empty list; on a JSONException the tracks
            // parsed so far are returned.
            if (object.has("tracks")) {
                JSONArray data = object.getJSONArray("tracks");
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject obj = data.getJSONObject(i);
                    Track track = new Track();
                    track.fromJsonV2(obj, coverSize, true);
                    myData.add(track);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return myData;
    }

    @Override
    protected SelfParcel<ArrayList<Track>> getSelfParcel() {
        // Reads back the list written as typed Track entries.
        return parcel -> parcel.createTypedArrayList(Track.CREATOR);
    }
}
