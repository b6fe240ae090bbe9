/*
 * Loads the featured playlists as a list of PlaylistInfo, from the beatDB cache or from the web
 * API, and stores fetched data with updateDb. One cover size, chosen in the constructor, is sent
 * as a request header and also handed to each playlist's parser. fromWeb enqueues the call with
 * this request as callback. parseData reads the "playlists" array. Unlike the album request, no
 * Range header is sent, so the server decides how many playlists come back.
 */
package no.rensavo.lib.api.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.SelfParcel;
import no.rensavo.lib.utils.ImageLoadHelper;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestV2RecommendedPlaylists extends DataFlowV2Request<ArrayList<PlaylistInfo>> {
    public static final String TYPE = "GetRecommendedPlaylists";

    private String coverSize;


    public RequestV2RecommendedPlaylists() {
        super(TYPE);

        // Uses the playlist thumbnail size helper, not the album one. The header name in
        // getHeaders still says release covers.
        coverSize = ImageLoadHelper.playlistListTrackThumbCoverSize();
    }

    @Override
    ArrayList<PlaylistInfo> fromDb() {
        // Cache key 2 is the same value updateDb writes with, so fetched playlists replace what
        // this method reads.
        return beatDB.getPlaylistsInfo(2);
    }

    @Override
    void fromWeb() {
        restAPI.api().getFeaturedPlaylists(getHeaders()).enqueue(this);
    }

    @Override
    void updateDb() {
        beatDB.updatePlaylistsInfo(result.data, 2);
    }

    @Override
    ArrayList<PlaylistInfo> parseData(JSONObject responseBody) {
        ArrayList<PlaylistInfo> playlists = new ArrayList<>();
        try {
            // A missing "playlists" key gives an empty list. On a JSONException the playlists
            // parsed so far are kept and the error is only logged.
            if (responseBody.has("playlists")) {
                JSONArray jsonArray = responseBody.getJSONArray("playlists");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    PlaylistInfo playlist = new PlaylistInfo();
                    playlist.fromJsonV2(jsonObject, coverSize);

                    playlists.add(playlist);
                }
            }

        } catch (JSONException error) {
            Logger.e(".v2api         ", error);
        }

        return playlists;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Only the cover size is sent; there is no Range header.
        headers.put("X-Release-Cover-Sizes", coverSize);
        return headers;
    }

    @Override
    protected SelfParcel<ArrayList<PlaylistInfo>> getSelfParcel() {
        // Restores the list from a Parcel using PlaylistInfo.CREATOR for each element.
        return (source) -> source.createTypedArrayList(PlaylistInfo.CREATOR);
    }


}
