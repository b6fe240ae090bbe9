package no.rensavo.lib.api.pending;

import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queued update of a playlist's tracks, and of its title when a rename queued one. The track list
 * is read from the local DB when the request is built.
 */
public class PatchPlaylistAction extends BasePendingAction {

    private String playlistId;
    private String title;

    private BeatDB beatDb;

    PatchPlaylistAction(int id, int type, long timestamp, String playlistId, String title) {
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

        // Returns null when the playlist no longer exists locally.
        if (playlistType == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("method", "PATCH");
            jsonObject.put("url", "/v2/playlists/" + this.playlistId);
            // The track ids are always set, even when the playlist has no tracks, unlike the
            // create action.
            this.requestBodyBuilder.setTracksIds(playlistType.getTrackIds());
            if (ValidationUtils.present(this.title)) {
                this.requestBodyBuilder.setTitle(this.title);
            }
            jsonObject.put("body", this.requestBodyBuilder.getBody());
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
