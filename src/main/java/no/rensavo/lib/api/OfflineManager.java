/*
 * Keeps the device's downloaded track and episode files in step with the offline statuses stored
 * in the database, and downloads or deletes single items on request. Four queues hold ids waiting
 * to be deleted or downloaded. Two concurrent maps hold ids being fetched, at most three per kind,
 * each mapped to a downloader id, or to -1 while its stream URL is still being requested.
 * performSync rebuilds the queues by comparing database statuses with files on disk, drains the
 * delete queues, then starts downloads; callbacks from finished or failed downloads pull further
 * ids. Results are broadcast locally as OfflineSyncEvent intents, and all collaborators come from
 * the setters, which must run before any sync or download call.
 */
package no.rensavo.lib.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatCipher;
import no.rensavo.lib.api.v2.RequestV2Stream;
import no.rensavo.lib.api.v2.RequestV2StreamPodcast;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.EpisodeStatusInformer;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.exceptions.CipherInitException;
import no.rensavo.lib.exceptions.StorageNotAvailableException;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.EpisodeOfflineStatus;
import no.rensavo.lib.model.LastActionForOfflineManager;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Stream;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackOfflineStatus;
import no.rensavo.lib.utils.AmplitudeEventHelper;
import no.rensavo.lib.utils.LinkedHashSetBlockingQueue;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

public class OfflineManager {
    private StorageManager storageManager;
    private NetworkManager networkManager;
    private BeatDB beatDB;
    private DataProvider dataProvider;
    private LoginManager loginManager;
    private SyncManager syncManager;
    private AmplitudeEventHelper amplitudeEventHelper;

    /**
     * Pending user request, stored before the mobile-data check so that a refused check leaves it
     * in place for userPrefsUpdatedReceiver to replay; the public download methods null it once
     * the request reaches the queue.
     */
    private LastActionForOfflineManager lastActionForOfflineManager;

    /**
     * One-shot listener for the preferences-updated broadcast; checkSync(true) registers it and
     * onReceive unregisters it on first delivery.
     */
    private BroadcastReceiver userPrefsUpdatedReceiver;

    /**
     * Created on the first call to get() and reused afterwards.
     */
    private static OfflineManager instance;

    private DownloadProgressManager downloadProgressManager;

    /**
     * Ids waiting for file deletion or download; the poll helpers take them in order and return
     * null when a queue is empty, which ends the drain loops.
     */
    private LinkedHashSetBlockingQueue<String> tracksToDelete = new LinkedHashSetBlockingQueue<>();
    private LinkedHashSetBlockingQueue<String> tracksToDownload = new LinkedHashSetBlockingQueue<>();

    private LinkedHashSetBlockingQueue<String> episodesToDelete = new LinkedHashSetBlockingQueue<>();
    private LinkedHashSetBlockingQueue<String> episodesToDownload = new LinkedHashSetBlockingQueue<>();

    /**
     * Id of each track or episode in flight, mapped to the downloader id, or to -1 from the moment
     * its URL is requested until PRDownloader returns an id; map size caps parallel downloads at 3
     * per kind.
     */
    private Map<String, Integer> downloadingMapTrack = new ConcurrentHashMap<>();
    private Map<String, Integer> downloadingMapEpisodes = new ConcurrentHashMap<>();

    /**
     * True after a full performSync pass; while true, performSync only drains what is already
     * queued. stop(), an empty set of queues and the last finished track download reset it.
     */
    private volatile static boolean isSynced;

    /**
     * Set by stop() so that downloadTracks and downloadEpisodes return at once; prepareQueues and
     * every add or remove helper clear it again.
     */
    private static volatile boolean forceStop;
    /**
     * Guards checkSync against registering userPrefsUpdatedReceiver a second time while it is
     * still registered.
     */
    private boolean isRegistered = false;

    /**
     * Read once here and combined with the master user id and the item id to build each file's
     * encryption cipher.
     */
    private String deviceId;

    public static OfflineManager get() {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    private OfflineManager() {
        userPrefsUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering and resetting isRegistered before the replay lets a replay that is
                // refused again register the receiver anew.
                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(userPrefsUpdatedReceiver);
                isRegistered = false;

                if (ValidationUtils.present(lastActionForOfflineManager)) {
                    // A missing extra counts as refusal; in both branches the pending action is
                    // dropped afterwards.
                    boolean allowed = intent.getBooleanExtra("BooleanValue", false);
                    if (allowed) {
                        // Repeat the action that was waiting for the user's permission
                        switch (lastActionForOfflineManager.actionType) {
                            // A replay calls the public method again, so the checks run once more.
                            case LastActionForOfflineManager.DOWNLOAD_TRACK:
                                downloadTrack((Track) lastActionForOfflineManager.data);
                                break;
                            case LastActionForOfflineManager.DOWNLOAD_TRACK_ID:
                                downloadTrack((String) lastActionForOfflineManager.data);
                                break;
                            case LastActionForOfflineManager.DOWNLOAD_EPISODE:
                                downloadEpisode((Episode) lastActionForOfflineManager.data);
                                break;
                            case LastActionForOfflineManager.DOWNLOAD_EPISODE_ID:
                                downloadEpisode((String) lastActionForOfflineManager.data);
                                break;
                            case LastActionForOfflineManager.DOWNLOAD_ALBUM:
                                downloadAlbum((AlbumType) lastActionForOfflineManager.data);
                                break;
                            case LastActionForOfflineManager.DOWNLOAD_PLAYLIST:
                                downloadPlaylist((PlaylistType) lastActionForOfflineManager.data);
                                break;
                        }
                        lastActionForOfflineManager = null;
                    } else {
                        lastActionForOfflineManager = null;
                    }
                }
            }
        };

        deviceId = BeatApp.getAndroidDeviceId();
    }

    /**
     * Uses checkSync(false), so a refused mobile-data check here ends the call without registering
     * the preferences receiver.
     */
    public void performSync() {
        if (!checkSync(false)) {
            return;
        }

        if (tracksToDownload.size() == 0 && tracksToDelete.size() == 0 && episodesToDownload.size() == 0 && episodesToDelete.size() == 0) {
            //Allow a full synchronisation when nothing is queued
            isSynced = false;
        }

        // After a full pass, only ids added since then (by removals, retries or requeues) are
        // processed; the disk and the database are not compared again.
        if (isSynced) {
            deleteTracksNotOfflineAnymore();
            deleteEpisodesNotOfflineAnymore();

            downloadTracks();
            downloadEpisodes();
        } else {
            // A full pass runs when the network allows syncing, or when nothing is waiting for
            // download, so deletions can still go ahead without a network.
            if (networkManager.canSync() || (tracksToDownload.size() <= 0 && episodesToDownload.size() <= 0)) {
                Logger.i(".offline_sync  ", "performSync()");

                // Queues must be rebuilt before the deletes run, because prepareQueues adds stray
                // and partial files to the delete queues.
                prepareQueues();

                deleteTracksNotOfflineAnymore();
                deleteEpisodesNotOfflineAnymore();

                // Sent after deletions and before downloads start, so receivers see removal events
                // first.
                fireSyncEvent(getServiceStartedEvent());

                downloadTracks();
                downloadEpisodes();

                // Recomputed after the deletes so the stored offline size drops for the removed
                // files.
                try {
                    storageManager.calculateOfflineFilesSize();
                } catch (StorageNotAvailableException e) {
                    e.printStackTrace();
                }

                TrackStatusInformer.fill();
                EpisodeStatusInformer.fill();

                isSynced = true;
            } else {
                // Offline mode drops every queued download; the toasts are posted to the main
                // looper because a Toast needs a thread with a Looper, and this method may run on
                // a callback thread.
                if (networkManager.inOfflineMode()) {
                    clearQueueTracks();
                    clearQueueEpisodes();

                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                            Toast.makeText(BeatApp.getAppContext(), R.string.warning_offline_mode_download, Toast.LENGTH_LONG).show(), 0);
                } else if (!networkManager.canDownloadOverMobile(false)) {
                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                            Toast.makeText(BeatApp.getAppContext(), R.string.warning_mobile_dis_download, Toast.LENGTH_LONG).show(), 0);
                }
                Logger.i("Sync not available. Check rules");
            }
        }
    }

    /**
     * Returns canDownloadOverMobile for the given flag. Only user-initiated calls pass true, and
     * only they register the receiver when refused, so a later preferences broadcast can replay
     * the stored request.
     */
    private boolean checkSync(boolean skipMobleDataCheck) {
        boolean canDownload = networkManager.canDownloadOverMobile(skipMobleDataCheck);
        if (!canDownload && skipMobleDataCheck && !isRegistered) {
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(userPrefsUpdatedReceiver, new IntentFilter("no.rensavo.USER_PREF_UPDATED"));
            isRegistered = true;
        }

        return canDownload;
    }

    /**
     * Compares database statuses with files on disk. Example: statuses A (downloaded), B (not
     * downloaded) and D (not downloaded); files A, B and C. C has no status and is queued for
     * deletion; B has a file but is not downloaded, so it is queued for deletion and then
     * download; D has no file and is queued for download; A is left alone.
     */
    private void prepareQueues() {
        Logger.i(".offline_sync  ", "update sync queue");

        // A full pass undoes an earlier stop().
        forceStop = false;

        //TRACKS
        if (!tracksToDelete.isEmpty()) {
            Logger.e(".offline_sync  ", "Unexpected state: tracks to delete not empty");
        }

        if (!tracksToDownload.isEmpty()) {
            Logger.e(".offline_sync  ", "Unexpected state: tracks to download not empty");
        }

        ArrayList<TrackOfflineStatus> trackOfflineStatuses = beatDB.getTracksOfflineStatuses();

        HashSet<String> offlineTrackFiles = storageManager.getOfflineTrackFiles();

        // Each file id is checked against every status, so the cost grows with files times
        // statuses.
        for (String id : offlineTrackFiles) {
            boolean shouldDelete = true;
            for (int i = 0; i < trackOfflineStatuses.size(); i++) {
                if (id.equals(trackOfflineStatuses.get(i).trackId)) {
                    shouldDelete = false;
                }
            }
            if (shouldDelete) {
                tracksToDelete.add(id);
            }
        }

        for (TrackOfflineStatus s : trackOfflineStatuses) {
            // Ids already queued or in flight are skipped, so a running download or pending retry
            // is not queued twice.
            if (!offlineTrackFiles.contains(s.trackId) && !tracksToDownload.contains(s.trackId) && !s.downloaded && !downloadingMapTrack.containsKey(s.trackId)) {
                tracksToDownload.add(s.trackId);
                downloadProgressManager.addTrack(s.trackId);
            }

            // A file whose status is not downloaded is removed and fetched again; the delete queue
            // is drained before downloads start, so the stale file goes first.
            if (offlineTrackFiles.contains(s.trackId) && !s.downloaded && !downloadingMapTrack.containsKey(s.trackId)) {
                tracksToDelete.add(s.trackId);
                tracksToDownload.add(s.trackId);
                downloadProgressManager.addTrack(s.trackId);
            }
        }

        //EPISODES
        if (!episodesToDelete.isEmpty()) {
            Logger.e(".offline_sync  ", "Unexpected state: episodes to delete not empty");
        }

        if (!episodesToDownload.isEmpty()) {
            Logger.e(".offline_sync  ", "Unexpected state: episodes to download not empty");
        }

        ArrayList<EpisodeOfflineStatus> episodeOfflineStatuses = beatDB.getEpisodesOfflineStatuses();

        HashSet<String> offlineEpisodeFiles = storageManager.getOfflineEpisodeFiles();

        // Same comparison as for tracks, using the episode statuses and episode files.
        for (String id : offlineEpisodeFiles) {
            boolean shouldDelete = true;
            for (int i = 0; i < episodeOfflineStatuses.size(); i++) {
                if (id.equals(episodeOfflineStatuses.get(i).episodeId)) {
                    shouldDelete = false;
                }
            }
            if (shouldDelete) {
                episodesToDelete.add(id);
            }
        }

        for (EpisodeOfflineStatus s : episodeOfflineStatuses) {
            if (!offlineEpisodeFiles.contains(s.episodeId) && !episodesToDownload.contains(s.episodeId) && !s.downloaded && !downloadingMapEpisodes.containsKey(s.episodeId)) {
                episodesToDownload.add(s.episodeId);
                downloadProgressManager.addEpisode(s.episodeId);
            }

            if (offlineEpisodeFiles.contains(s.episodeId) && !s.downloaded && !downloadingMapEpisodes.containsKey(s.episodeId)) {
                episodesToDelete.add(s.episodeId);
                episodesToDownload.add(s.episodeId);
                downloadProgressManager.addEpisode(s.episodeId);
            }
        }
    }

    /**
     * Drains the track delete queue until poll returns null: removes the stored file, clears the
     * downloaded flag and broadcasts a removal event for each id.
     */
    private void deleteTracksNotOfflineAnymore() {
        Logger.i(".offline_sync  ", "deleteTracksNotOfflineAnymore()");

        String trackId;
        while ((trackId = pollNextTrackDelete()) != null) {
            Logger.i("Deleting track "+trackId);
            storageManager.deleteTrackStream(trackId);

            dataProvider.setTrackDownloaded(trackId, false);

            fireSyncEvent(getTrackRemovedEvent(trackId));
        }
    }

    /**
     * Same as deleteTracksNotOfflineAnymore, for the episode delete queue.
     */
    private void deleteEpisodesNotOfflineAnymore() {
        Logger.i(".offline_sync  ", "deleteEpisodesNotOfflineAnymore()");

        String episodeId;
        while ((episodeId = pollNextEpisodeDelete()) != null) {
            Logger.i("Deleting episode "+episodeId);
            storageManager.deleteEpisodeStream(episodeId);

            dataProvider.setEpisodeDownloaded(episodeId, false);

            fireSyncEvent(getEpisodeRemovedEvent(episodeId));
        }
    }

    /**
     * Takes one id per call and calls itself to fill free slots. Example: map empty and queue [a,
     * b, c]: a, b and c each get a -1 entry and a URL request, and the fourth call polls null and
     * returns. Checks run in order: stop flag, network, poll, then subscription or purchase.
     */
    private synchronized void downloadTracks() {
        if (forceStop) {
            Logger.i(".offline_sync  ", "downloadTracks: Manager was stopped: ");
            return;
        }

        if (!networkManager.canSync()) {
            Logger.i(".offline_sync  ", "downloadTracks: Manager was stopped, no internet");
            return;
        }

        final String trackIdForDownload = pollNextTrackDownload();

        if (trackIdForDownload == null) {
            Logger.i(".offline_sync  ", "downloadTracks: queue is clear. Skip downloading");
            return;
        }

        if (!loginManager.hasSubscription() && !beatDB.isTrackPurchased(trackIdForDownload)) {
            Logger.i(".offline_sync  ", "downloadTracks: no subscription available and track is not purchased. Skip downloading");
            return;
        }

        Logger.i(".offline_sync  ", "downloadTracks: current downloadingMap size: " + downloadingMapTrack.size());

        //Simulataneous downloading of 3 tracks
        if (downloadingMapTrack.size() < 3) {
            //Set flag to in-download
            downloadingMapTrack.put(trackIdForDownload, -1);
            requestTrackUrl(trackIdForDownload);

            downloadTracks();
        }
    }

    /**
     * Asks for the track's stream from the network, not the cache. With no data or an empty URL,
     * the id gets status 1, gives up its slot and goes to the end of the queue; the queue is
     * retried only when syncing is possible and the response status is below 300. Otherwise the
     * file download starts with the returned URL.
     */
    private synchronized void requestTrackUrl(final String trackIdForDownload) {
        RequestV2Stream v2Stream = new RequestV2Stream(trackIdForDownload, true);
        v2Stream.setRequestType("network");
        v2Stream.exec((result, isCache) -> {
            if (result.data == null || !ValidationUtils.present(((Stream) result.data).url)) {
                Logger.i(".offline_sync  ", "requestTrackUrl: error getting stream URL for trackId: " + trackIdForDownload);

                TrackStatusInformer.setStatus(trackIdForDownload, 1);

                downloadingMapTrack.remove(trackIdForDownload);

                tracksToDownload.add(trackIdForDownload);

                if (networkManager.canSync() && result.status < 300) //if there is no error (and thre is available network)
                    downloadTracks(); //retry downloading queue
            } else {
                downloadTrack(trackIdForDownload, ((Stream) result.data).url);
            }
        });
    }

    /**
     * Starts a PRDownloader task that writes into the storage data directory under the track's
     * file name, encrypted with a cipher built from the track id, device id and master user id.
     * The returned id replaces the -1 placeholder, so later cancels can reach the task. If the
     * cipher cannot be built, no task is started and the exception is only printed.
     */
    private synchronized void downloadTrack(final String trackIdForDownload, String url) {
        try {
            Log.i(".offline_sync  ", "Current thread: " + Thread.currentThread().getName());
            int downloadId = PRDownloader.download(url, storageManager.getDataDir().getAbsolutePath(), storageManager.getTrackFilename(trackIdForDownload),
                    BeatCipher.getFileEncryptionCipher(trackIdForDownload, deviceId, loginManager.getMasterUserId()))
                    .build()
                    .setOnStartOrResumeListener(() -> {
                        Logger.i(".offline_sync  ", "PRDownloader: onStartOrResume " + trackIdForDownload);

                        TrackStatusInformer.setStatus(trackIdForDownload, 2);

                        fireSyncEvent(getTrackStartEvent(trackIdForDownload));
                    })
                    .setOnPauseListener(() -> Logger.i(".offline_sync  ", "PRDownloader: onPause " + trackIdForDownload))
                    .setOnCancelListener(() -> {
                        Logger.i(".offline_sync  ", "PRDownloader: onCancel " + trackIdForDownload);

                        TrackStatusInformer.setStatus(trackIdForDownload, 0);

                        removeOfflineTrackFlag(trackIdForDownload);

                        fireSyncEvent(getTrackFinishedEvent(trackIdForDownload, true));
                    })
                    .setOnProgressListener(progress ->
                            downloadProgressManager.updateTrack(trackIdForDownload, (int) (((double) progress.currentBytes / progress.totalBytes) * 100)))

                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // Marks the track downloaded, broadcasts success, recomputes the
                            // offline size and frees the slot; the last active track download also
                            // broadcasts all-finished, resets isSynced and asks syncManager for a
                            // sync. It then pulls the next queued id.
                            Logger.i(".offline_sync  ", "PRDownloader: onDownloadComplete " + trackIdForDownload);

                            dataProvider.setTrackDownloaded(trackIdForDownload, true);

                            fireSyncEvent(getTrackFinishedEvent(trackIdForDownload, true));

                            // Calculate offlineSize
                            try {
                                storageManager.calculateOfflineFilesSize();
                            } catch (StorageNotAvailableException e) {
                                e.printStackTrace();
                            }

                            //Remove from downloadIds
                            downloadingMapTrack.remove(trackIdForDownload);

                            if (downloadingMapTrack.size() == 0) {
                                //Send all finished event
                                fireSyncEvent(getAllFinishedEvent(OfflineSyncEvent.RESULT_SUCCESS));

                                //Update started flag
                                isSynced = false;

                                //Do sync to be sure that we downloaded all what we need
                                syncManager.doSync();
                            }

                            downloadTracks();
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            if (error.getException() != null) {
                                Logger.e(".offline_sync  ", error.getException());
                            }

                            Logger.e(".offline_sync  ", "PRDownloader: onError isConnectionError: " + error.isConnectionError() +
                                    "  isServerError:" + error.isServerError() + " id: " + trackIdForDownload);

                            // Only 4xx responses and connection errors cancel the task and free
                            // the slot. Of those, 410, 429 and connection errors go back to the
                            // end of the queue; other 4xx ids are dropped. Other errors, such as
                            // 5xx, take neither branch, and the id keeps its map entry.
                            if ((error.getResponseCode() >= 400 && error.getResponseCode() <= 499) || error.isConnectionError()) {
                                TrackStatusInformer.setStatus(trackIdForDownload, 1);

                                //Stop task
                                PRDownloader.cancel(downloadingMapTrack.get(trackIdForDownload));
                                //Mark task as free position to download trackIdForDownload again
                                downloadingMapTrack.remove(trackIdForDownload);

                                //Retry
                                if (error.getResponseCode() == 410 || error.getResponseCode() == 429 || error.isConnectionError()) {
                                    tracksToDownload.add(trackIdForDownload); //Push error track to end of queue
                                    downloadTracks();
                                }
                            }
                        }
                    });

            Logger.i(".offline_sync  ", "PRDownloader: PUT to map trackIdForDownload: " + trackIdForDownload + " downloadId: " + downloadId);
            // Replaces the -1 placeholder with the real task id.
            downloadingMapTrack.put(trackIdForDownload, downloadId);

        } catch (CipherInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Episodes need a subscription; there is no per-item purchase check. Unlike downloadTracks,
     * the slot count is checked before polling, so no id leaves the queue while all three slots
     * are busy, and there is no network check.
     */
    private synchronized void downloadEpisodes() {
        if (!loginManager.hasSubscription()) {
            Logger.i(".offline_sync  ", "downloadEpisodes: no subscription available. Skip downloading");
            return;
        }

        Logger.i(".offline_sync  ", "downloadEpisodes: current downloadingMap size: " + downloadingMapEpisodes.size());

        if (forceStop) {
            Logger.i(".offline_sync  ", "downloadEpisodes: Manager was stopped: ");
            return;
        }

        //Simulataneous downloading of 3 episodes
        if (downloadingMapEpisodes.size() < 3) {

            final String episodeIdForDownload = pollNextEpisodeDownload();

            if (episodeIdForDownload == null)
                return;

            //Set flag to in-download
            downloadingMapEpisodes.put(episodeIdForDownload, -1);

            requestEpisodeUrl(episodeIdForDownload);

            downloadEpisodes();
        }
    }

    /**
     * Same failure handling as requestTrackUrl, for the podcast stream request.
     */
    private synchronized void requestEpisodeUrl(final String episodeIdForDownload) {
        RequestV2StreamPodcast v2Stream = new RequestV2StreamPodcast(episodeIdForDownload, true);
        v2Stream.setRequestType("network");
        v2Stream.exec((result, isCache) -> {
            if (result.data == null || !ValidationUtils.present(((Stream) result.data).url)) {
                Logger.i(".offline_sync  ", "requestTrackUrl: error getting stream URL for episodeId: " + episodeIdForDownload);

                EpisodeStatusInformer.setStatus(episodeIdForDownload, 1);

                episodesToDownload.add(episodeIdForDownload);

                downloadingMapEpisodes.remove(episodeIdForDownload);

                if (networkManager.canSync() && result.status < 300) //if there is no error (and there is available network)
                    downloadEpisodes(); //retry downloading queue
            } else {
                // The episode download starts one second after the URL arrives, on a new
                // executor's thread rather than in the request callback.
                ScheduledThreadPoolExecutor s = new ScheduledThreadPoolExecutor(5);
                s.schedule(() -> downloadEpisode(episodeIdForDownload, ((Stream) result.data).url), 1, TimeUnit.SECONDS);
                // The scheduled task still runs; the executor's thread ends afterwards
                s.shutdown();
            }
        });
    }

    /**
     * Same task setup as downloadTrack, for episodes. On completion it does not reset isSynced and
     * does not call downloadEpisodes, so further queued episodes start only through the sync that
     * follows the last one, or through later calls.
     */
    private synchronized void downloadEpisode(final String episodeIdForDownload, String url) {
        try {
            Log.i(".offline_sync  ", "Current thread: " + Thread.currentThread().getName());
            final int downloadId = PRDownloader.download(url, storageManager.getDataDir().getAbsolutePath(), storageManager.getEpisodeFilename(episodeIdForDownload),
                    BeatCipher.getFileEncryptionCipher(episodeIdForDownload, deviceId, loginManager.getMasterUserId()))
                    .build()
                    .setOnStartOrResumeListener(() -> {
                        Logger.i(".offline_sync  ", "PRDownloader: onStartOrResume " + episodeIdForDownload);

                        EpisodeStatusInformer.setStatus(episodeIdForDownload, 2);

                        fireSyncEvent(getEpisodeStartEvent(episodeIdForDownload));
                    })
                    .setOnPauseListener(() -> Logger.i(".offline_sync  ", "PRDownloader: onPause " + episodeIdForDownload))
                    .setOnCancelListener(() -> {
                        Logger.i(".offline_sync  ", "PRDownloader: onCancel " + episodeIdForDownload);

                        EpisodeStatusInformer.setStatus(episodeIdForDownload, 0);

                        removeOfflineEpisodeFlag(episodeIdForDownload);

                        fireSyncEvent(getEpisodeFinishedEvent(episodeIdForDownload, true));
                    })
                    .setOnProgressListener(progress ->
                            downloadProgressManager.updateEpisode(episodeIdForDownload, (int) (((double) progress.currentBytes / progress.totalBytes) * 100)))
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            Logger.i(".offline_sync  ", "PRDownloader: onDownloadComplete " + episodeIdForDownload);

                            dataProvider.setEpisodeDownloaded(episodeIdForDownload, true);

                            fireSyncEvent(getEpisodeFinishedEvent(episodeIdForDownload, true));

                            // Calculate offlineSize
                            try {
                                storageManager.calculateOfflineFilesSize();
                            } catch (StorageNotAvailableException e) {
                                e.printStackTrace();
                            }

                            //Remove from downloadIds
                            downloadingMapEpisodes.remove(episodeIdForDownload);

                            // When the last active episode download ends, all-finished is
                            // broadcast and syncManager is asked for a sync.
                            if (downloadingMapEpisodes.size() == 0) {
                                //Send all finished event
                                fireSyncEvent(getAllFinishedEvent(OfflineSyncEvent.RESULT_SUCCESS));

                                //Do sync to be sure that we downloaded all what we need
                                syncManager.doSync();
                            }
                        }

                        @Override
                        public void onError(com.downloader.Error error) {
                            if (error.getException() != null) {
                                Logger.e(".offline_sync  ", error.getException());
                            }

                            Logger.e(".offline_sync  ", "PRDownloader: onError isConnectionError: " + error.isConnectionError() +
                                    "  isServerError:" + error.isServerError() + " id: " + episodeIdForDownload);

                            // Same rules as for tracks: 4xx and connection errors free the slot,
                            // and only 410, 429 and connection errors are requeued.
                            if ((error.getResponseCode() >= 400 && error.getResponseCode() <= 499) || error.isConnectionError()) {
                                EpisodeStatusInformer.setStatus(episodeIdForDownload, 1);

                                //Stop task
                                PRDownloader.cancel(downloadingMapEpisodes.get(episodeIdForDownload));

                                //Mark task as free position to download episodeIdForDownload again
                                downloadingMapEpisodes.remove(episodeIdForDownload);
                                //Retry
                                if (error.getResponseCode() == 410 || error.getResponseCode() == 429 || error.isConnectionError()) {
                                    episodesToDownload.add(episodeIdForDownload);  //Push error episode to end of queue
                                    downloadEpisodes();
                                }
                            }
                        }
                    });

            Logger.i(".offline_sync  ", "PRDownloader: PUT to map trackIdForDownload: " + episodeIdForDownload + " downloadId: " + downloadId);
            // Replaces the -1 placeholder with the real task id.
            downloadingMapEpisodes.put(episodeIdForDownload, downloadId);
        } catch (CipherInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels every downloader task, empties both in-flight maps and both download queues, then
     * sets forceStop and clears isSynced so the next performSync does a full pass. The delete
     * queues are left as they are.
     */
    public void stop() {
        PRDownloader.cancelAll();

        //TRACKS
        for (Iterator<Map.Entry<String, Integer>> it = downloadingMapTrack.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> entry = it.next();

            // Status 1 is set only for entries that reached a real download id; -1 entries were
            // still waiting for a URL.
            if (entry.getValue() != -1) {
                TrackStatusInformer.setStatus(entry.getKey(), 1);
            }

            // Removing through the iterator is supported by ConcurrentHashMap views, so entries go
            // during the walk.
            it.remove();
        }

        clearQueueTracks();

        //EPISODES
        for (Iterator<Map.Entry<String, Integer>> it = downloadingMapEpisodes.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> entry = it.next();

            if (entry.getValue() != -1) {
                EpisodeStatusInformer.setStatus(entry.getKey(), 1);
            }

            it.remove();
        }

        clearQueueEpisodes();

        forceStop = true;
        isSynced = false;
    }

    /**
     * Public entry point: broadcasts service-started, stores the request, and queues the id only
     * if the mobile-data check passes. A refused check leaves the request stored for the receiver
     * to replay.
     */
    public void downloadTrack(Track track) {
        if (track == null)
            return;

        fireSyncEvent(getServiceStartedEvent());
        lastActionForOfflineManager = new LastActionForOfflineManager(LastActionForOfflineManager.DOWNLOAD_TRACK, track);

        if (!checkSync(true)) {
            return;
        }

        addToTracksQueue(track.id);

        lastActionForOfflineManager = null;
    }

    /**
     * Same flow as downloadTrack(Track), keyed by a non-blank id.
     */
    public void downloadTrack(String trackId) {
        if (!ValidationUtils.present(trackId))
            return;

        fireSyncEvent(getServiceStartedEvent());
        lastActionForOfflineManager = new LastActionForOfflineManager(LastActionForOfflineManager.DOWNLOAD_TRACK_ID, trackId);

        if (!checkSync(true)) {
            return;
        }

        addToTracksQueue(trackId);

        lastActionForOfflineManager = null;
    }

    /**
     * Same flow as downloadTrack(Track), for an episode.
     */
    public void downloadEpisode(Episode episode) {
        if (episode == null)
            return;

        fireSyncEvent(getServiceStartedEvent());
        lastActionForOfflineManager = new LastActionForOfflineManager(LastActionForOfflineManager.DOWNLOAD_EPISODE, episode);

        if (!checkSync(true)) {
            return;
        }

        addToEpisodesQueue(episode.id);

        lastActionForOfflineManager = null;
    }

    /**
     * Same flow, for a non-blank episode id.
     */
    public void downloadEpisode(String episodeId) {
        if (!ValidationUtils.present(episodeId))
            return;

        fireSyncEvent(getServiceStartedEvent());
        lastActionForOfflineManager = new LastActionForOfflineManager(LastActionForOfflineManager.DOWNLOAD_EPISODE_ID, episodeId);

        if (!checkSync(true)) {
            return;
        }

        addToEpisodesQueue(episodeId);

        lastActionForOfflineManager = null;
    }

    /**
     * The whole playlist passes or fails one mobile-data check; each track is then queued on its
     * own, and ids already queued or in flight are skipped.
     */
    public void downloadPlaylist(PlaylistType playlist) {
        if (playlist == null)
            return;

        fireSyncEvent(getServiceStartedEvent());
        lastActionForOfflineManager = new LastActionForOfflineManager(LastActionForOfflineManager.DOWNLOAD_PLAYLIST, playlist);

        if (!checkSync(true)) {
            return;
        }

        for (Track t : playlist.getTracks()) {
            addToTracksQueue(t.id);
        }

        lastActionForOfflineManager = null;
    }

    /**
     * Same as downloadPlaylist for an album's tracks; the analytics event is logged only when the
     * check passes and the tracks have been queued.
     */
    public void downloadAlbum(AlbumType album) {
        if (album == null)
            return;

        fireSyncEvent(getServiceStartedEvent());
        lastActionForOfflineManager = new LastActionForOfflineManager(LastActionForOfflineManager.DOWNLOAD_ALBUM, album);

        if (!checkSync(true)) {
            return;
        }

        for (Track t : album.getTracks()) {
            addToTracksQueue(t.id);
        }

        amplitudeEventHelper.logDownloadBook(album.getId());

        lastActionForOfflineManager = null;
    }

    /**
     * Removal cancels and deletes at once; the queue is then restarted because a slot may have
     * been freed.
     */
    public void removeTrack(String trackId) {
        removeFromTracksQueue(trackId);

        if (tracksToDownload.size() > 0) {
            downloadTracks();
        }
    }

    /**
     * Null episodes are ignored; otherwise same as removeEpisode(String).
     */
    public void removeEpisode(Episode episode) {
        if (episode == null) {
            return;
        }

        removeFromEpisodesQueue(episode.id);

        if (episodesToDownload.size() > 0) {
            downloadEpisodes();
        }
    }

    public void removeEpisode(String episodeId) {
        removeFromEpisodesQueue(episodeId);

        if (episodesToDownload.size() > 0) {
            downloadEpisodes();
        }
    }

    /**
     * Removes and deletes each track of the playlist, then restarts the queue once.
     */
    public void removePlaylist(PlaylistType playlist) {
        if (playlist == null)
            return;

        for (Track t : playlist.getTracks()) {
            removeFromTracksQueue(t.id);
        }

        if (tracksToDownload.size() > 0) {
            downloadTracks();
        }
    }

    public void removeAlbum(AlbumType album) {
        if (album == null)
            return;

        for (Track t : album.getTracks()) {
            removeFromTracksQueue(t.id);
        }

        if (tracksToDownload.size() > 0) {
            downloadTracks();
        }
    }

    /**
     * Empties only the download queue; running downloads and the delete queue stay.
     */
    public void clearQueueTracks() {
        tracksToDownload.clear();
    }

    public void clearQueueEpisodes() {
        episodesToDownload.clear();
    }

    /**
     * Ignored in offline mode or for a blank id. Clearing forceStop lets a call made after stop()
     * start downloading again; ids already queued or in flight are skipped.
     */
    private void addToTracksQueue(String trackId) {
        if (networkManager.inOfflineMode()) {
            return;
        }

        if (!ValidationUtils.present(trackId))
            return;

        forceStop = false;

        if (!tracksToDownload.contains(trackId) && !downloadingMapTrack.containsKey(trackId)) {
            tracksToDownload.add(trackId); //Add to queue
            downloadProgressManager.addTrack(trackId);
            downloadTracks();
        }
    }

    /**
     * Drops the id from the download queue, cancels its task if one is in flight, then queues a
     * deletion and drains it at once. The file removal and downloaded-flag reset run even for ids
     * that were never downloaded.
     */
    private void removeFromTracksQueue(String trackId) {
        if (!ValidationUtils.present(trackId))
            return;

        forceStop = false;

        tracksToDownload.remove(trackId);

        if (downloadingMapTrack.containsKey(trackId)) {
            PRDownloader.cancel(downloadingMapTrack.get(trackId));

            downloadProgressManager.removeTrack(trackId);

            downloadingMapTrack.remove(trackId);
        }

        tracksToDelete.add(trackId);

        deleteTracksNotOfflineAnymore();
    }

    /**
     * Same rules as addToTracksQueue, for episodes.
     */
    private void addToEpisodesQueue(String episodeId) {
        if (networkManager.inOfflineMode()) {
            return;
        }

        if (!ValidationUtils.present(episodeId))
            return;

        forceStop = false;

        if (!episodesToDownload.contains(episodeId) && !downloadingMapEpisodes.containsKey(episodeId)) {
            episodesToDownload.add(episodeId); //Add to queue
            downloadProgressManager.addEpisode(episodeId);
            downloadEpisodes();
        }
    }

    /**
     * Same steps as removeFromTracksQueue, for episodes.
     */
    private void removeFromEpisodesQueue(String episodeId) {
        if (!ValidationUtils.present(episodeId))
            return;

        forceStop = false;

        episodesToDownload.remove(episodeId);

        if (downloadingMapEpisodes.containsKey(episodeId)) {
            PRDownloader.cancel(downloadingMapEpisodes.get(episodeId));

            downloadProgressManager.removeEpisode(episodeId);

            downloadingMapEpisodes.remove(episodeId);
        }

        episodesToDelete.add(episodeId);

        deleteEpisodesNotOfflineAnymore();
    }

    /**
     * Null when the queue is empty; the download and delete loops stop on null.
     */
    private String pollNextTrackDownload() {
        return tracksToDownload.poll();
    }

    private String pollNextTrackDelete() {
        return tracksToDelete.poll();
    }

    private String pollNextEpisodeDownload() {
        return episodesToDownload.poll();
    }

    private String pollNextEpisodeDelete() {
        return episodesToDelete.poll();
    }

    /**
     * Sent when no downloads of one kind remain in flight.
     */
    private OfflineSyncEvent getAllFinishedEvent(int result) {
        OfflineSyncEvent event = new OfflineSyncEvent();
        event.type = OfflineSyncEvent.TYPE_ALL_FINISHED;
        event.result = result;

        return event;
    }

    private OfflineSyncEvent getTrackStartEvent(String trackId) {
        OfflineSyncEvent event = new OfflineSyncEvent();
        event.type = OfflineSyncEvent.TYPE_TRACK_STARTED;
        event.trackId = trackId;
        // Counts the item being started plus those still queued: 4 waiting ids give 5.
        event.totalSize = tracksToDownload.size() + 1;

        return event;
    }

    private OfflineSyncEvent getTrackFinishedEvent(String trackId, boolean result) {
        OfflineSyncEvent event = new OfflineSyncEvent();
        event.type = OfflineSyncEvent.TYPE_TRACK_FINISHED;
        event.trackId = trackId;
        event.result = result ? OfflineSyncEvent.RESULT_SUCCESS : OfflineSyncEvent.RESULT_ERROR;
        event.totalSize = tracksToDownload.size() + 1;

        return event;
    }

    private OfflineSyncEvent getTrackRemovedEvent(String trackId) {
        OfflineSyncEvent event = new OfflineSyncEvent();
        event.type = OfflineSyncEvent.TYPE_TRACK_REMOVED;
        event.trackId = trackId;

        return event;
    }

    /**
     * Episode events reuse the track event types and carry the episode id in the trackId field.
     */
    private OfflineSyncEvent getEpisodeStartEvent(String episodeId) {
        OfflineSyncEvent event = new OfflineSyncEvent();
        event.type = OfflineSyncEvent.TYPE_TRACK_STARTED;
        event.trackId = episodeId;
        event.totalSize = episodesToDownload.size() + 1;

        return event;
    }

    private OfflineSyncEvent getEpisodeFinishedEvent(String episodeId, boolean result) {
        OfflineSyncEvent event = new OfflineSyncEvent();
        event.type = OfflineSyncEvent.TYPE_TRACK_FINISHED;
        event.trackId = episodeId;
        event.result = result ? OfflineSyncEvent.RESULT_SUCCESS : OfflineSyncEvent.RESULT_ERROR;
        event.totalSize = episodesToDownload.size() + 1;

        return event;
    }

    private OfflineSyncEvent getEpisodeRemovedEvent(String episodeId) {
        OfflineSyncEvent event = new OfflineSyncEvent();
        event.type = OfflineSyncEvent.TYPE_TRACK_REMOVED;
        event.trackId = episodeId;

        return event;
    }

    /**
     * Sends the event as a local broadcast with action no.rensavo.OFFLINE_SYNC. The event travels
     * as an intent extra, so OfflineSyncEvent has to be one of the types putExtra accepts.
     */
    public void fireSyncEvent(OfflineSyncEvent event) {
        Intent intent = new Intent("no.rensavo.OFFLINE_SYNC");
        intent.putExtra("OfflineSyncEvent", event);

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    private static OfflineSyncEvent getServiceStartedEvent() {
        OfflineSyncEvent event = new OfflineSyncEvent();
        event.type = OfflineSyncEvent.TYPE_SERVICE_STARTED;
        return event;
    }

    /**
     * Clears the offline flag for one track, passing null for the other arguments; called when its
     * download is cancelled.
     */
    private void removeOfflineTrackFlag(String trackId) {
        dataProvider.setTrackOffline(null, trackId, false, null);
    }

    private void removeOfflineEpisodeFlag(String episodeId) {
        dataProvider.setEpisodeOffline(null, episodeId, false);
    }

    /**
     * Clears the offline flag of every episode still waiting in the download queue; the queue
     * itself is not changed.
     */
    private synchronized void removeQueueOfflineEpisodeFlags() {
        final Iterator<String> it = episodesToDownload.iterator();
        while (it.hasNext()) {
            final String episodeId = it.next();
            dataProvider.setEpisodeOffline(null, episodeId, false);
        }
    }

    /**
     * Same as removeQueueOfflineEpisodeFlags, for queued tracks.
     */
    private synchronized void removeQueueOfflineTrackFlags() {
        final Iterator<String> it = tracksToDownload.iterator();
        while (it.hasNext()) {
            final String trackId = it.next();
            dataProvider.setTrackOffline(null, trackId, false, null);
        }
    }

    /**
     * Each setter injects a collaborator that the sync and download methods call without null
     * checks, so all of them must be set first.
     */
    public void setNetworkManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    public void setBeatDB(BeatDB beatDB) {
        this.beatDB = beatDB;
    }

    public void setStorageManager(StorageManager storageManager) {
        this.storageManager = storageManager;
    }

    public void setDownloadProgressManager(DownloadProgressManager downloadProgressManager) {
        this.downloadProgressManager = downloadProgressManager;
    }

    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public void setSyncManager(SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    public void setAmplitudeEventHelper(AmplitudeEventHelper amplitudeEventHelper) {
        this.amplitudeEventHelper = amplitudeEventHelper;
    }
}
