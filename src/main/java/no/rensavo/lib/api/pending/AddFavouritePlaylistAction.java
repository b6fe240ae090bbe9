/*
 * Builds the request that marks one playlist as a favourite. getRequestJSON returns a descriptor
 * with method PATCH, the playlist path made from the stored id, a favourite-true body from the
 * inherited builder and the base class's change headers.
 */
package no.rensavo.lib.api.pending;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavouritePlaylistAction extends BasePendingAction {

    private String playlistId;

    AddFavouritePlaylistAction(int id, int type, long timestamp, String playlistId) {
        super(id, type, timestamp);

        this.playlistId = playlistId;
    }

    public String getPlaylistId() {
        return this.playlistId;
    }

    public JSONObject getRequestJSON(int baseChange) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "PATCH");
            jsonObject.put("url", "/v2/playlists/" + this.playlistId);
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
