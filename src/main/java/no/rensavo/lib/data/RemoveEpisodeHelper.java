/*
 * Takes one episode out of offline storage. Both overloads clear its download flags in BeatDB,
 * send a download analytics event, mark it not downloaded in DataProvider and ask OfflineManager
 * to remove it, in that order.
 */
package no.rensavo.lib.data;

import android.app.Activity;

import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.utils.GAHelper;

public class RemoveEpisodeHelper {
    public static void removeEpisodeWithWarning(Episode episode, Activity activity) {
        // The episode must be non-null, because its id is read directly.
        BeatDB.get().setEpisodeForDownload(episode.id, false, false);
        GAHelper.sendDownload("Download episode", true, episode.id);
        DataProvider.get().setEpisodeDownloaded(episode.id, false);
        // This overload hands OfflineManager the Episode object itself, not just its id.
        OfflineManager.get().removeEpisode(episode);
    }

    public static void removeEpisodeWithWarning(String episodeId, Activity activity) {
        BeatDB.get().setEpisodeForDownload(episodeId, false, false);
        GAHelper.sendDownload("Download episode", true, episodeId);
        DataProvider.get().setEpisodeDownloaded(episodeId, false);
        OfflineManager.get().removeEpisode(episodeId);
    }
}
