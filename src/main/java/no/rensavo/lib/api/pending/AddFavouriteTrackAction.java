/*
 * Builds the PATCH that marks one track as a favourite. The track path comes from the stored id,
 * the favourite-true body comes from the inherited builder, and the change headers come from the
 * base class.
 */
package no.rensavo.lib.api.pending;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavouriteTrackAction extends BasePendingAction {

    private String trackId;

    AddFavouriteTrackAction(int id, int type, long timestamp, String trackId) {
        super(id, type, timestamp);

        this.trackId = trackId;
    }

    public JSONObject getRequestJSON(int baseChange) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "PATCH");
            jsonObject.put("url", "/v2/tracks/" + this.trackId);
            jsonObject.put("body", this.requestBodyBuilder.setFavourite(true).getBody());
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            // On failure the trace is printed and the keys put so far are returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

}
