/*
 * Turns off automatic download for a playlist passed to execute. The background step clears
 * download flags on its tracks, and the main-thread step asks the offline manager to remove the
 * playlist. The playlist field carries the argument from the first step to the second.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;

public class TurnOffPlaylistAutoloadTask extends AsyncTask<PlaylistType, Void, Void> {

    private BeatDB beatDB;
    private OfflineManager offlineManager;
    private PlaylistType playlist;
    private boolean keepTracks;

    public TurnOffPlaylistAutoloadTask(boolean keepTracks, BeatDB beatDB, OfflineManager offlineManager) {
        this.keepTracks = keepTracks;
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
    }

    @Override
    protected Void doInBackground(PlaylistType... playlists) {
        this.playlist = playlists[0];

        for (Track track : playlist.getTracks()) {
            // With keepTracks true, only tracks still marked for download lose their flag and
            // other statuses are left alone. With false, every track in the playlist is unflagged.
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
        if (playlist != null)
            offlineManager.removePlaylist(playlist);
    }
}
