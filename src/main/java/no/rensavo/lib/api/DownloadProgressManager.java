/*
 * Keeps in-memory download percentages for tracks and episodes, keyed by id, in one lazily created
 * instance, and sends a local broadcast for each reported change. Callers add an id at 0, push
 * updates while it downloads, then finish it; finishing drops the entry and broadcasts 100. Once
 * an id is no longer in its map, progress queries fall back to the stored download status:
 * DOWNLOADED gives 100 and anything else gives 0. Album progress is built from these per-track
 * values.
 */
package no.rensavo.lib.api;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.data.EpisodeStatusInformer;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.Logger;

public class DownloadProgressManager {

    /**
     * Created by the first call to get() and reused afterwards.
     */
    private static DownloadProgressManager instance;

    private final HashMap<String, Integer> hpTrackProgress;
    private final HashMap<String, Integer> hpEpisodeProgress;

    public static final int PARTS_COUNT = 100;

    private DownloadProgressManager() {
        hpTrackProgress = new HashMap<>();
        hpEpisodeProgress = new HashMap<>();
    }

    public static DownloadProgressManager get() {
        if (instance == null) {
            instance = new DownloadProgressManager();
        }

        return instance;
    }

    //TRACKS

    public void addTrack(String id) {
        hpTrackProgress.put(id, 0);
    }

    public void removeTrack(String id) {
        hpTrackProgress.remove(id);
    }

    public void updateTrack(String id, int progress) {
        // only broadcast when the stored progress actually changes
        boolean isProgressChanged = !hpTrackProgress.containsKey(id) || hpTrackProgress.get(id) != progress;
        // An id missing from the map counts as changed, so the first update after add or removal
        // always stores and broadcasts. The stored Integer is unboxed here, so values are
        // compared, not object identity.
        if (isProgressChanged) {
            hpTrackProgress.put(id, progress);
            sendUpdateTrack(id, progress);
        }
    }

    /**
     * Returns the live value while a download is tracked. Finished or never-started ids fall back
     * to the persisted status.
     */
    public int getTrackProgress(String id) {
        if (hpTrackProgress.containsKey(id)) {
            return hpTrackProgress.get(id);
        } else {
            // status 3: track is already available offline
            if (TrackStatusInformer.getStatus(id) == TrackStatusInformer.DOWNLOADED) {
                return 100;
            } else {
                return 0;
            }
        }
    }

    public int getAlbumProgress(List<Track> tracks) {
        int progress;
        // Each track weighs an equal share of 100. For example, four tracks at 100, 100, 50 and 0
        // give 25 + 25 + 12.5 + 0 = 62.5, which becomes 62. With an empty list the loop never
        // runs, so the result is 0.
        float singleTrackWeight = (float) 100 / tracks.size();

        float progressF = 0;
        for (int i = 0; i < tracks.size(); i++) {
            float trackProgress = (float) getTrackProgress(tracks.get(i).id) / 100;
            progressF += (singleTrackWeight * trackProgress);
        }
        // Float sums of uneven shares can land just under 100, such as three full tracks at 33.33
        // each. Anything from 99 up is therefore reported as complete.
        progress = progressF >= 99 ? 100 : (int) progressF;

        return progress;
    }

    public void finishTrack(String id) {

        // Only a tracked id broadcasts 100, so repeated finish calls send a single completion.
        if (hpTrackProgress.containsKey(id)) {
            hpTrackProgress.remove(id);
            sendUpdateTrack(id, 100);
        }
    }

    private void sendUpdateTrack(String id, int progress) {

        // Logging is limited to multiples of 10, but every call still broadcasts.
        if (progress%10 == 0) {
            Logger.i(".offline_sync  ", "track: " + id + " " + progress + "% downloaded");
        }
        Intent intent = new Intent("no.rensavo.UPDATE_TRACK_DOWNLOAD_PROGRESS");
        intent.putExtra("TrackId", id);
        intent.putExtra("Progress", progress);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    // EPISODES

    public void addEpisode(String id) {
        hpEpisodeProgress.put(id, 0);
    }

    public void removeEpisode(String id) {
        hpEpisodeProgress.remove(id);
    }

    public void updateEpisode(String id, int progress) {
        // Unlike tracks, episodes store and broadcast on every call, even when the value has not
        // changed.
        hpEpisodeProgress.put(id, progress);
        sendUpdateEpisode(id, progress);
    }

    public int getEpisodeProgress(String id) {
        if (hpEpisodeProgress.containsKey(id)) {
            return hpEpisodeProgress.get(id);
        } else {
            // status 3: episode is already available offline
            if (EpisodeStatusInformer.getStatus(id) == EpisodeStatusInformer.DOWNLOADED) {
                return 100;
            } else {
                return 0;
            }
        }
    }

    public void finishEpisode(String id) {

        // As with tracks, 100 is broadcast only if the episode was still tracked.
        if (hpEpisodeProgress.containsKey(id)) {
            hpEpisodeProgress.remove(id);
            sendUpdateEpisode(id, 100);
        }
    }

    private void sendUpdateEpisode(String id, int progress) {
        Intent intent = new Intent("no.rensavo.UPDATE_EPISODE_DOWNLOAD_PROGRESS");
        intent.putExtra("EpisodeId", id);
        intent.putExtra("Progress", progress);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }
}
