/*
 * Describes a queued request that clears the favourite flag on one playlist: a PATCH to
 * /v2/playlists/ plus the stored id, favourite false in the body, and headers from
 * getHeaders(pri). getPlaylistId exposes that id to callers.
 */
package no.rensavo.lib.api.pending;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveFavouritePlaylistAction extends BasePendingAction {
    private String playlistId;

    RemoveFavouritePlaylistAction(int pri, int act, long created, String id) {
        super(pri, act, created);
        playlistId = id;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    @Override
    public JSONObject getRequestJSON(int pri) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", "PATCH");
            json.put("url", "/v2/playlists/" + playlistId);
            json.put("body", requestBodyBuilder.setFavourite(false).getBody());
            json.put("headers", getHeaders(pri));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
