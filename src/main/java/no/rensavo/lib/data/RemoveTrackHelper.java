/*
 * Removes a track from offline storage, first asking the user when the track also belongs to an
 * offline album or playlist. It uses DataProvider to find the containing albums and playlists.
 * With none, it immediately updates BeatDB, analytics, DataProvider and OfflineManager. Otherwise
 * it shows a warning dialog, and confirming removes the download together with those containers.
 * After either kind of removal, the optional DeleteListener gets onDeletePosition(1). Cancelling
 * only dismisses the dialog, with no callback.
 */
package no.rensavo.lib.data;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.interfaces.DeleteListener;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.GAHelper;

public class RemoveTrackHelper {

    /**
     * The track must be non-null, because its id is read directly.
     */
    public static void removeTrackWithWarning(Track track, Activity activity, DeleteListener deleteListener) {
        removeTrackWithWarning(track.id, activity, deleteListener);
    }

    public static void removeTrackWithWarning(final String trackId, final Activity activity,
                                              final DeleteListener deleteListener) {
        final ArrayList containingAlbums = DataProvider.get()
                .getOfflineAlbumByTrackId(trackId);
        final ArrayList containingPlaylists = DataProvider.get()
                .getOfflinePlaylistByTrackId(trackId);

        // True as soon as at least one offline album or playlist holds the track.
        boolean containsTrack = !(containingPlaylists.isEmpty() && containingAlbums.isEmpty());

        if (!containsTrack) {
            BeatDB.get().setTrackForDownload(trackId, false, false);
            GAHelper.sendDownload("Download track", true, trackId);
            DataProvider.get().setTrackDownloaded(trackId, false);
            OfflineManager.get().removeTrack(trackId);
            if (deleteListener != null)
                deleteListener.onDeletePosition(1);
        } else {
            // The dialog path needs a live Activity. If it is null or finishing, nothing is
            // removed and the listener is not called.
            if (activity == null || activity.isFinishing())
                return;

            new AlertDialog.Builder(activity, BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(R.string.remove_track_from_offline_playlist_or_album_warning)
                .setPositiveButton(activity.getString(R.string.ok),
                    (dialog, which) -> {
                        // Uses the album and playlist lists captured before the dialog opened. The
                        // direct BeatDB and analytics steps from the other branch are replaced by
                        // this single DataProvider call, which also receives the containers.
                        DataProvider.get().removeTrackDownload(trackId, containingAlbums,
                            containingPlaylists);
                        OfflineManager.get().removeTrack(trackId);
                        if (deleteListener != null)
                            deleteListener.onDeletePosition(1);
                    })
                .setNegativeButton(activity.getString(R.string.cancel),
                        (dialog, which) -> dialog.dismiss())
                .show();
        }
    }
}
