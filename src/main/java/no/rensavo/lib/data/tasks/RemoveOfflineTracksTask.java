/*
 * Clears offline tracks on a worker thread. It resets the cached track statuses, deletes offline
 * track rows from the database and empties the offline manager's track queue, then starts a sync
 * on the main thread.
 */
package no.rensavo.lib.data.tasks;

import android.os.AsyncTask;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.api.SyncManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.TrackStatusInformer;

public class RemoveOfflineTracksTask extends AsyncTask<Void, Void, Void> {

    private BeatDB beatDB;
    private OfflineManager offlineManager;
    private SyncManager syncManager;

    public RemoveOfflineTracksTask(BeatDB beatDB, OfflineManager offlineManager, SyncManager syncManager) {
        this.beatDB = beatDB;
        this.offlineManager = offlineManager;
        this.syncManager = syncManager;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        TrackStatusInformer.clear();
        beatDB.deleteOfflineTracks();
        offlineManager.clearQueueTracks();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // This runs only after doInBackground has returned, so the sync starts once the database
        // rows and the queue are cleared.
        syncManager.doSync();
    }
}
