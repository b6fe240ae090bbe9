/*
 * Turns on automatic download for an album looked up by id. The tracks are flagged for download on
 * a worker thread, and the main thread then asks the offline manager to download the stored album.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Track;

public class TurnOnAlbumIdAutoloadTask extends AsyncTask<String, Void, Void> {

    private BeatDB beatDB;
    private OfflineManager offlineManager;
    private AlbumType album;

    public TurnOnAlbumIdAutoloadTask(BeatDB beatDB, OfflineManager offlineManager) {
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
    }

    @Override
    protected Void doInBackground(String... strings) {
        String id = strings[0];

        this.album = beatDB.getAlbumWithTracks(id);
        // If the id finds no album, nothing is flagged and onPostExecute skips the download
        // request.
        if (album != null) {
            for (Track track : album.getTracks()) {
                beatDB.setTrackForDownload(track.id, true, false);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (album != null)
            offlineManager.downloadAlbum(album);
    }
}
