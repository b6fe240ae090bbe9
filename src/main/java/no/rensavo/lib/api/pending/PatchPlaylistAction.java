package no.rensavo.lib.api.pending;

import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queued update of a playlist's title and tracks. The tracks are read from the local DB when the
 * request is built. The title is the one a rename queued with the action (a reload of the list
 * before the push may put the server's old title back in the DB), else the DB's, so a rename still
 * goes out when a later patch of the same playlist replaces its queued action.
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
            jsonObject.put("body", this.requestBodyBuilder.setTitle(
                    ValidationUtils.present(this.title) ? this.title : playlistType.getPlaylistInfo().title)
                    .setTracksIds(playlistType.getTrackIds()).getBody());
            jsonObject.put("headers", this.getHeaders(baseChange));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

}
