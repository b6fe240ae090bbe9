/*
 * Loads the logged-in user's own playlists, reading the database first and the network through the
 * DataFlowV2Request hooks. fromDb and updateDb both pass the argument 2, so the list written back
 * is keyed the same way as the one read. The web call is made only for an authenticated user.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2MyPlaylists extends DataFlowV2Request<ArrayList<PlaylistInfo>> {

    public static final String TYPE = "GetMyPlaylists";

    /**
     * Uses the playlist track thumbnail size, not the album list size used by the group requests.
     */
    private String coverSize = ImageLoadHelper.playlistListTrackThumbCoverSize();
    private final LoginManager loginManager;

    public RequestV2MyPlaylists() {
        super(TYPE);
        this.loginManager = LoginManager.get();
    }

    @Override
    ArrayList<PlaylistInfo> fromDb() {
        return this.beatDB.getPlaylistsInfo(2);
    }

    @Override
    void fromWeb() {
        // When the user is not authenticated, nothing is enqueued, so this method sets up no web
        // callback.
        if (loginManager.isAuthenticated()) {
            this.restAPI.api().getUserPlaylists(loginManager.getLoggedUserId(), getHeaders()).enqueue(this);
        }
    }

    public Map<String, String> getHeaders() {
        Map<String, String> h = new HashMap<>();
        h.put("X-Release-Cover-Sizes", this.coverSize);
        return h;
    }

    @Override
    void updateDb() {
        // The cast requires result.data to hold the parsed list, which is handed to the database
        // under the same argument 2.
        this.beatDB.updatePlaylistsInfo((List<PlaylistInfo>) this.result.data, 2);
    }

    @Override
    ArrayList<PlaylistInfo> parseData(final JSONObject data) {
        ArrayList<PlaylistInfo> list = new ArrayList<>();

        try {
            // A response without a "playlists" key yields an empty list, not an error. A bad entry
            // ends the loop and keeps the playlists before it.
            if (data.has("playlists")) {
                JSONArray jsonArray = data.getJSONArray("playlists");
                for (int i = 0 ; i < jsonArray.length() ; i++) {
                    JSONObject pd = jsonArray.getJSONObject(i);
                    PlaylistInfo pi = new PlaylistInfo();
                    pi.fromJsonV2(pd, coverSize);
                    list.add(pi);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e);
        }
        return list;
    }

    @Override
    protected SelfParcel<ArrayList<PlaylistInfo>> getSelfParcel() {
        return (parcel) -> parcel.createTypedArrayList(PlaylistInfo.CREATOR);
    }
}
