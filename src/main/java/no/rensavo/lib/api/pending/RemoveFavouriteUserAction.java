/*
 * Describes a queued request that clears the favourite flag on one user: a PATCH to /v2/users/
 * plus the stored id, with favourite false in the body and headers from getHeaders(pri).
 */
package no.rensavo.lib.api.pending;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveFavouriteUserAction extends BasePendingAction {
    private final String userId;

    RemoveFavouriteUserAction(int pri, int act, long created, String id) {
        super(pri, act, created);
        userId = id;
    }

    @Override
    public JSONObject getRequestJSON(int pri) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", "PATCH");
            json.put("url", "/v2/users/" + userId);
            json.put("body", requestBodyBuilder.setFavourite(false).getBody());
            json.put("headers", getHeaders(pri));
        } catch (JSONException e) {
            // A JSONException is only printed, and the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }
}
