/*
 * Turns on automatic download for an album object. Each track is flagged for download on a worker
 * thread, then the offline manager is asked to download the album on the main thread.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Track;

public class TurnOnAlbumAutoloadTask extends AsyncTask<AlbumType, Void, Void> {

    private BeatDB beatDB;
    private OfflineManager offlineManager;
    private AlbumType album;

    public TurnOnAlbumAutoloadTask(BeatDB beatDB, OfflineManager offlineManager) {
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
    }

    @Override
    protected Void doInBackground(AlbumType... albums) {
        this.album = albums[0];
        // Every track is flagged before onPostExecute runs, so the download request follows the
        // database updates.
        for (Track track : album.getTracks()) {
            beatDB.setTrackForDownload(track.id, true, false);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (album != null)
            offlineManager.downloadAlbum(album);
    }
}
