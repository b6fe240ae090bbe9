/*
 * Describes a queued request that clears the favourite flag on one artist: getRequestJSON returns
 * a JSON object with method PATCH, url /v2/artists/ plus the stored id, a body from
 * requestBodyBuilder with favourite false, and headers from getHeaders(pri).
 */
package no.rensavo.lib.api.pending;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveFavouriteArtistAction extends BasePendingAction {
    private final String artistId;

    RemoveFavouriteArtistAction(int pri, int act, long created, String id) {
        super(pri, act, created);
        artistId = id;
    }

    @Override
    public JSONObject getRequestJSON(int pri) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", "PATCH");
            json.put("url", "/v2/artists/" + artistId);
            json.put("body", requestBodyBuilder.setFavourite(false).getBody());
            json.put("headers", getHeaders(pri));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
