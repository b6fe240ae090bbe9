/*
 * Turns off automatic download for an album found by id. The background step loads the album with
 * its tracks and clears their download flags, and the main-thread step asks the offline manager to
 * remove it. The album field carries the lookup result between the two steps.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Track;

public class TurnOffAlbumIdAutoloadTask extends AsyncTask<String, Void, Void> {

    private BeatDB beatDB;
    private OfflineManager offlineManager;
    private boolean keepTracks;
    private AlbumType album;

    public TurnOffAlbumIdAutoloadTask(boolean keepTracks, BeatDB beatDB, OfflineManager offlineManager) {
        this.keepTracks = keepTracks;
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
    }

    @Override
    protected Void doInBackground(String... strings) {
        String id = strings[0];

        this.album = beatDB.getAlbumWithTracks(id);
        // An unknown id leaves album null, so no flags change and onPostExecute skips the removal.
        if (album != null) {
            for (Track track : album.getTracks()) {
                // With keepTracks true, only tracks whose status is MARKED_FOR_DOWNLOAD are
                // unflagged and the rest keep their flag. With false, every track is unflagged.
                if (keepTracks) {
                    if (TrackStatusInformer.getStatus(track.id) == TrackStatusInformer.MARKED_FOR_DOWNLOAD)
                        beatDB.setTrackForDownload(track.id, false, false);
                } else
                    beatDB.setTrackForDownload(track.id, false, false);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (album != null)
            offlineManager.removeAlbum(album);
    }
}
