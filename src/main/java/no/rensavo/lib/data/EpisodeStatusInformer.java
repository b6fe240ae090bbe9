/*
 * Keeps a process-wide, in-memory map from episode id to an offline status code (DEFAULT 0 through
 * DOWNLOADED 3), so callers can ask for a status without going to the database. fill rebuilds the
 * whole map from BeatDB's offline-status rows. It then sends a local "no.rensavo.OFFLINE_SYNC"
 * broadcast whose OfflineSyncEvent has TYPE_ALL_FINISHED set and every other field left at its
 * default. setStatus and getStatus read and write single entries. fill clears the map before
 * refilling it, so a lookup made during a fill can get DEFAULT.
 */
package no.rensavo.lib.data;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.ConcurrentHashMap;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.EpisodeOfflineStatus;

public class EpisodeStatusInformer {
    public final static int DEFAULT = 0;
    public final static int MARKED_FOR_DOWNLOAD = 1;
    public final static int DOWNLOADING = 2;
    public final static int DOWNLOADED = 3;

    private static ConcurrentHashMap<String, Integer> episodeStatuses = new ConcurrentHashMap<>();

    public static void fill() {
        clear();
        for(EpisodeOfflineStatus episodeOfflineStatus : BeatDB.get().getEpisodesOfflineStatuses()) {
            // Downloaded wins over marked. A row with both flags set becomes DOWNLOADED (3), and a
            // row with neither becomes DEFAULT (0). DOWNLOADING is only ever set through
            // setStatus.
            int status = episodeOfflineStatus.markedForDownload ? MARKED_FOR_DOWNLOAD : DEFAULT;
            status = episodeOfflineStatus.downloaded ? DOWNLOADED : status;
            episodeStatuses.put(episodeOfflineStatus.episodeId, status);
        }
        OfflineSyncEvent data = new OfflineSyncEvent();
        data.type = OfflineSyncEvent.TYPE_ALL_FINISHED;
        Intent i = new Intent("no.rensavo.OFFLINE_SYNC");
        i.putExtra("OfflineSyncEvent", data);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(BeatApp.getAppContext());
        lbm.sendBroadcast(i);
    }

    public static void setStatus(String episodeId, int status) {
        // ConcurrentHashMap rejects null keys, so a null id is silently ignored rather than
        // throwing.
        if(episodeId == null)
            return;
        episodeStatuses.put(episodeId, status);
    }

    public static int getStatus(String episodeId) {
        // A null id, or an id with no entry, reads as DEFAULT.
        return episodeId != null && episodeStatuses.containsKey(episodeId) ? (episodeStatuses.get(episodeId) != null ? episodeStatuses.get(episodeId) : DEFAULT) : DEFAULT;
    }

    public static void clear() {
        episodeStatuses.clear();
    }
}
