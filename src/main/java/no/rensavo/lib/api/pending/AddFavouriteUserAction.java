/*
 * Builds the PATCH that marks one user as a favourite. The user path comes from the stored id, the
 * favourite-true body comes from the inherited builder, and the change headers come from the base
 * class.
 */
package no.rensavo.lib.api.pending;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavouriteUserAction extends BasePendingAction {

    private String userId;

    AddFavouriteUserAction(int id, int type, long timestamp, String userId) {
        super(id, type, timestamp);

        this.userId = userId;
    }

    public JSONObject getRequestJSON(int baseChange) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "PATCH");
            jsonObject.put("url", "/v2/users/" + this.userId);
            jsonObject.put("body", this.requestBodyBuilder.setFavourite(true).getBody());
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            // On failure the trace is printed and the keys put so far are returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

}
