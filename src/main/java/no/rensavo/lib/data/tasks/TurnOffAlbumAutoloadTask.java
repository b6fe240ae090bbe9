/*
 * Turns off automatic download for an album object passed to execute. The background step clears
 * download flags on its tracks, and the main-thread step asks the offline manager to remove the
 * album. The album field carries the argument from the first step to the second.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Track;

public class TurnOffAlbumAutoloadTask extends AsyncTask<AlbumType, Void, Void> {

    private BeatDB beatDB;
    private OfflineManager offlineManager;
    private AlbumType album;
    private boolean keepTracks;

    public TurnOffAlbumAutoloadTask(boolean keepTracks, BeatDB beatDB, OfflineManager offlineManager) {
        this.keepTracks = keepTracks;
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
    }

    @Override
    protected Void doInBackground(AlbumType... playlists) {
        this.album = playlists[0];

        for (Track track : album.getTracks()) {
            // With keepTracks true, only tracks still marked for download lose their flag and
            // tracks in any other status keep it. With false, every track is cleared.
            if (keepTracks) {
                if (TrackStatusInformer.getStatus(track.id) == TrackStatusInformer.MARKED_FOR_DOWNLOAD)
                    beatDB.setTrackForDownload(track.id, false, false);
            } else
                beatDB.setTrackForDownload(track.id, false, false);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (album != null)
            offlineManager.removeAlbum(album);
    }
}
