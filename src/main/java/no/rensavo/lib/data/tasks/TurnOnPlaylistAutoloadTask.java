/*
 * Turns on automatic download for a playlist. The whole playlist is flagged for download on a
 * worker thread, then the offline manager is asked to download it on the main thread.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.PlaylistType;

public class TurnOnPlaylistAutoloadTask extends AsyncTask<PlaylistType, Void, Void> {

    private BeatDB beatDB;
    private OfflineManager offlineManager;
    private PlaylistType playlist;

    public TurnOnPlaylistAutoloadTask(BeatDB beatDB, OfflineManager offlineManager) {
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
    }

    @Override
    protected Void doInBackground(PlaylistType... playlists) {
        this.playlist = playlists[0];
        // This uses the overload that takes the playlist itself rather than looping over its
        // tracks here.
        beatDB.setTrackForDownload(playlist, true, false);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (playlist != null)
            offlineManager.downloadPlaylist(playlist);
    }
}
