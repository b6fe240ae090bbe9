/*
 * Loads the logged-in user's favourite playlists, from the database under category 2 or from the
 * server, and stores a fresh server list under that same category. fromWeb asks only while a user
 * is authenticated and sends a cover-size header. parseData turns the "playlists" array into
 * PlaylistInfo objects using that same size. getSelfParcel restores the list with
 * PlaylistInfo.CREATOR.
 */
package no.rensavo.lib.api.v2;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account: Fetch favorite playlists
 */
public class RequestV2FavoritePlaylists extends DataFlowV2Request<ArrayList<PlaylistInfo>> {
    static public final String TYPE = "GetFavoritePlaylists";
    private final LoginManager loginManager;
    /**
     * Uses the playlist thumbnail size rather than the album list size used by the other requests.
     */
    private String coverSize = ImageLoadHelper.playlistListTrackThumbCoverSize();

    public RequestV2FavoritePlaylists() {
        super(TYPE);
        loginManager = LoginManager.get();
    }

    /**
     * Get playlists from database
     */
    @Override ArrayList<PlaylistInfo> fromDb() {
        // Category 2 must match the value in updateDb, so that reads find the playlists that were
        // written.
        return beatDB.getPlaylistsInfo(2);
    }

    /**
     * Get playlists from web
     */
    @Override void fromWeb() {
        // With no logged-in user nothing is queued, and only the database result applies.
        if(loginManager.isAuthenticated()) {
            // Request playlists from server
            restAPI.api().getFavoritePlaylists(loginManager.getLoggedUserId(), getHeaders())
                    .enqueue(this);
        }
    }

    /**
     * Update database
     */
    @Override void updateDb() {
        // Saves the parsed list under category 2. That list may be empty.
        beatDB.updatePlaylistsInfo(result.data, 2);
    }

    /**
     * Parse playlist info
     * @param json raw data to parse
     * @return Playlists info list
     */
    @Override ArrayList<PlaylistInfo> parseData(JSONObject json) {
        final ArrayList<PlaylistInfo> playlistList = new ArrayList<>();
        try {
            // A missing "playlists" key yields an empty list, not null.
            if (json.has("playlists")) {
                JSONArray array = json.getJSONArray("playlists");

                for (int i = 0; i < array.length(); i++) {
                    // A non-object element throws JSONException, which is caught below. The list
                    // then keeps the playlists parsed before it.
                    JSONObject jsonPlaylist = array.getJSONObject(i);
                    PlaylistInfo playlist = new PlaylistInfo();
                    playlist.fromJsonV2(jsonPlaylist, coverSize);
                    playlistList.add(playlist);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }

        return playlistList;
    }

    /**
     * Get required headers
     * @return Map
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Release-Cover-Sizes", coverSize);

        return headers;
    }

    /* * * * *
    * PARCELABLE RELATED
    * * * * */
    @Override
    protected SelfParcel<ArrayList<PlaylistInfo>> getSelfParcel() {
        return new SelfParcel<ArrayList<PlaylistInfo>>() {
            @Override
            public ArrayList<PlaylistInfo> readFromParcel(final Parcel in) {
                // The parcel must hold a typed list of PlaylistInfo.
                return in.createTypedArrayList(PlaylistInfo.CREATOR);
            }
        };
    }
}
