/*
 * Builds the POST that creates a playlist. The playlist and its tracks are read from the local
 * database when the request is built, and null is returned if the playlist is missing. The body
 * carries the queued title and, when there are tracks, their ids.
 */
package no.rensavo.lib.api.pending;

import no.rensavo.lib.api.retrofit.RequestBodyBuilder;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.PlaylistType;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePlaylistsAction extends BasePendingAction {

    /**
     * Local id, used only for the lookup. The request URL does not include it.
     */
    private String playlistId;
    private String title;

    private BeatDB beatDb;

    CreatePlaylistsAction(int id, int type, long timestamp, String playlistId, String title) {
        super(id, type, timestamp);

        this.playlistId = playlistId;
        this.title = title;

        this.beatDb = BeatDB.get();
    }

    public String getPlaylistId() {
        return this.playlistId;
    }

    public JSONObject getRequestJSON(int baseChange) {
        PlaylistType playlistType = this.beatDb.getPlaylistWithTracks(this.playlistId);

        if (playlistType == null) {
            return null;
        }

        RequestBodyBuilder requestBodyBuilder = this.requestBodyBuilder.setTitle(this.title);
        // A playlist with no tracks sends only the title, with no track id list.
        if (playlistType.getTracks().size() > 0) {
            requestBodyBuilder.setTracksIds(playlistType.getTrackIds());
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "POST");
            jsonObject.put("url", "/v2/playlists");
            jsonObject.put("body", requestBodyBuilder.getBody());
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
