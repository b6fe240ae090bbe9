/*
 * Keeps a process-wide, in-memory map from track id to an offline status code (DEFAULT 0 through
 * DOWNLOADED 3). fill rebuilds it from BeatDB, without broadcasting. setStatus and getStatus work
 * on single entries. resetToDefaultPlaylist sets every track of a playlist back to DEFAULT.
 */
package no.rensavo.lib.data;

import java.util.concurrent.ConcurrentHashMap;

import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackOfflineStatus;

public class TrackStatusInformer {
    public final static int DEFAULT = 0;
    public final static int MARKED_FOR_DOWNLOAD = 1;
    public final static int DOWNLOADING = 2;
    public final static int DOWNLOADED = 3;

    private static ConcurrentHashMap<String, Integer> trackStatuses = new ConcurrentHashMap<>();

    public static void resetToDefaultPlaylist(PlaylistType playlistType) {
        for(Track track : playlistType.getTracks()){
            // Only ids already in the map are rewritten. Absent ids are not added, since getStatus
            // already reports DEFAULT for them.
            if(trackStatuses.containsKey(track.id) && trackStatuses.get(track.id) != DEFAULT)
                trackStatuses.put(track.id, DEFAULT);
        }
    }

    public static void fill() {
        clear();
        for(TrackOfflineStatus trackOfflineStatus : BeatDB.get().getTracksOfflineStatuses()) {
            // Downloaded wins over marked. A row with both flags set becomes DOWNLOADED (3), and
            // one with neither becomes DEFAULT (0).
            int status = trackOfflineStatus.markedForDownload ? MARKED_FOR_DOWNLOAD : DEFAULT;
            status = trackOfflineStatus.downloaded ? DOWNLOADED : status;
            trackStatuses.put(trackOfflineStatus.trackId, status);
        }
    }

    public static void setStatus(String trackId, int status) {
        // ConcurrentHashMap rejects null keys, so a null id is silently ignored.
        if(trackId == null)
            return;
        trackStatuses.put(trackId, status);
    }

    public static int getStatus(String trackId) {
        return trackId != null && trackStatuses.containsKey(trackId) ? (trackStatuses.get(trackId) != null ? trackStatuses.get(trackId) : DEFAULT) : DEFAULT;
    }

    public static void clear() {
        trackStatuses.clear();
    }
}
