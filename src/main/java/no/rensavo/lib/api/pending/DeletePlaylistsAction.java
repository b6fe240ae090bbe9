/*
 * Builds the DELETE for one playlist from the stored id alone, with no body. Nothing is looked up
 * locally, so a descriptor is returned even when the playlist is gone from the database.
 */
package no.rensavo.lib.api.pending;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletePlaylistsAction extends BasePendingAction {

    /**
     * Used as the path segment and returned by getPlaylistId.
     */
    private String playlistId;

    DeletePlaylistsAction(int id, int type, long timestamp, String playlistId) {
        super(id, type, timestamp);

        this.playlistId = playlistId;
    }

    public String getPlaylistId() {
        return this.playlistId;
    }

    public JSONObject getRequestJSON(int baseChange) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "DELETE");
            jsonObject.put("url", "/v2/playlists/" + this.playlistId);
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
