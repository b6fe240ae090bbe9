/*
 * Builds the request that marks one artist as a favourite. getRequestJSON returns a descriptor
 * with method PATCH, the artist path made from the stored id, a favourite-true body from the
 * inherited builder and the base class's change headers.
 */
package no.rensavo.lib.api.pending;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavouriteArtistAction extends BasePendingAction {

    private String artistId;

    AddFavouriteArtistAction(int id, int type, long timestamp, String artistId) {
        super(id, type, timestamp);

        this.artistId = artistId;
    }

    public String getArtistId() {
        return this.artistId;
    }

    public JSONObject getRequestJSON(int baseChange) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "PATCH");
            jsonObject.put("url", "/v2/artists/" + this.artistId);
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
