/*
 * Builds the request that marks one release as a favourite. getRequestJSON returns a descriptor
 * with method PATCH, the release path made from the stored id, a favourite-true body from the
 * inherited builder and the base class's change headers.
 */
package no.rensavo.lib.api.pending;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavouriteAlbumAction extends BasePendingAction {

    private String albumId;

    AddFavouriteAlbumAction(int id, int type, long timestamp, String albumId) {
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
            jsonObject.put("body", this.requestBodyBuilder.setFavourite(true).getBody());
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            // On failure the trace is printed and the partly filled object is still returned, so
            // this method never returns null.
            e.printStackTrace();
        }

        return jsonObject;
    }

}
