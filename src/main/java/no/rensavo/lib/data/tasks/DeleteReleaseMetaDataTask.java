/*
 * Clears the download flag on each track of a stored album, then has the offline manager remove
 * the album and deletes the release metadata. All of it runs in doInBackground, using the id
 * passed first to execute.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Track;

public class DeleteReleaseMetaDataTask extends AsyncTask<String, Void, Void> {

    private BeatDB beatDB;
    private AlbumType album;
    private OfflineManager offlineManager;

    public DeleteReleaseMetaDataTask(BeatDB beatDB, OfflineManager offlineManager) {
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
    }

    @Override
    protected Void doInBackground(String... strings) {
        String id = strings[0];

        this.album = beatDB.getAlbumWithTracks(id);
        // When no album is stored for the id, the loop is skipped, but the removal and the
        // metadata delete below still run.
        if (album != null) {
            for (Track track : album.getTracks()) {
                beatDB.setTrackForDownload(track.id, false, false);
            }
        }

        offlineManager.removeAlbum(album);
        beatDB.deleteReleaseMetaData(id);

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }
}
