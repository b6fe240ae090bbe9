/*
 * Builds the request that clears the favourite mark on one release. It is the same PATCH to the
 * release path as adding one, but the inherited builder sets favourite to false in the body. The
 * base class's change headers are added.
 */
package no.rensavo.lib.api.pending;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveFavouriteAlbumAction extends BasePendingAction {

    private final String albumId;

    RemoveFavouriteAlbumAction(int id, int type, long timestamp, String albumId) {
        super(id, type, timestamp);

        this.albumId = albumId;
    }

    public String getAlbumId() {
        return this.albumId;
    }

    public JSONObject getRequestJSON(int baseChange) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "PATCH");
            jsonObject.put("url", "/v2/releases/" + this.albumId);
            jsonObject.put("body", this.requestBodyBuilder.setFavourite(false).getBody());
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            // On failure the trace is printed and the keys put so far are returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

}
