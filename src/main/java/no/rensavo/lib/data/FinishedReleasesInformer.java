/*
 * Caches one group of albums loaded from BeatDB and answers whether a given album id belongs to
 * it. reset reloads the group and then always broadcasts "no.rensavo.GROUP_OF_RELEASES_UPDATED"
 * with the cached group as its extra. That extra is null when nothing was found.
 */
package no.rensavo.lib.data;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.GroupsOfAlbums;

public class FinishedReleasesInformer {
    private static GroupsOfAlbums finished = null;

    public static void reset() {
        // 6 selects the group of finished albums
        ArrayList<GroupsOfAlbums> finishedList = BeatDB.get().getGroupsOfAlbums(6);
        // Only the first group returned is kept. With no rows, the cache is left null.
        if (finishedList.size() > 0) {
            clear();
            finished = finishedList.get(0);
        } else {
            clear();
        }
        FinishedReleasesInformer.sendCollectionUpdated();
    }

    /**
     * Scans the albums linearly for an exact id match. It returns false for a null id, an empty
     * cache or an empty album list.
     */
    public static boolean isReleaseFinished(String id) {
        if ((id == null) || (finished == null) || (finished.albums == null) || (finished.albums.size() <= 0))
            return false;
        boolean flag = false;
        for (int i = 0; i < finished.albums.size(); i++) {
            if (finished.albums.get(i).id.equals(id))
            { flag = true; break; }
        }
        return flag;
    }

    public static String getFinishedId() {
        if (finished == null)
            return null;
        return finished.id;
    }

    private static void clear() {
        finished = null;
    }

    /**
     * Package-private, so other classes in this package can re-announce the current group.
     */
    static void sendCollectionUpdated() {
        Intent intent = new Intent("no.rensavo.GROUP_OF_RELEASES_UPDATED");
        intent.putExtra("GroupOfReleases", finished);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }
}
