/*
 * Tests the app's sync of favourites against the stub server, each test signing in its own number:
 * queued edits go up in one batch request and Settings' Synchronize row pulls another device's
 * change; a batch refused with 503 keeps the edit queued until the next sync; a feed of 150
 * changes is fetched in two pages. Progress is read through BeatDB's pending actions,
 * ChangesManager's base change id and the server's request log.
 */
package no.rensavo.lib.jobs;

import com.google.gson.JsonObject;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.fragments.SettingsFragment;
import no.rensavo.lib.model.PlaylistInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * After the first sync, local edits are queued in BeatDB's pending actions and pushed as one batch; "sync now"
 * (Settings' Synchronize row) pulls the server's change feed and applies it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test needs ChangesManager (a process singleton) fresh
public class SyncJobTest {

    @Test
    public void a_editsArePushedAsOneBatchAndSyncNowPullsTheServersChanges() throws Exception {
        AppHost host = AppHost.launchSignedIn("+881900000001", false);
        String me = LoginManager.get().getLoggedUserId();
        ProfileTab.open(host);

        // Only requests logged after this index count, so the sign-in's requests are left out of
        // the pushes below.
        int before = AppHost.server().requests().size();
        ChangesManager.get().favouriteRelease("201", true);
        ChangesManager.get().favouriteArtist("101", true);
        // Both edits are still queued when the calls return, so sending happens later and can
        // carry both together.
        assertEquals(2, BeatDB.get().getPendingActions().size());
        host.runUntil("the push", () -> BeatDB.get().getPendingActions().isEmpty(), 30000);
        // The fixed 2 holds only because name order runs this test first, while the process-wide
        // ChangesManager has no id from earlier tests.
        host.runUntil("the first change id", () -> ChangesManager.get().getBaseChangeId() == 2, 30000);

        List<String> pushes = new java.util.ArrayList<>(AppHost.server().requests().subList(before, AppHost.server().requests().size()));
        // Keeps only batch posts that begin with a PATCH, so a single expected line proves both
        // edits went in one request, in the order they were made.
        pushes.removeIf(l -> !l.startsWith("POST /v2/batch [PATCH"));
        assertEquals(List.of("POST /v2/batch [PATCH /v2/releases/201, PATCH /v2/artists/101] -> 200"), pushes);
        assertTrue(favourite(me, "releases", "201"));
        assertTrue(favourite(me, "artists", "101"));

        // another device of the same user follows a playlist; "sync now" brings it here
        assertEquals(200, AppHost.server().call(me, "PATCH", "playlists/401", "{\"favourite\":true}").get("status").getAsInt());
        syncNow(host);
        // Polls BeatDB, not the server, since the server already has the change and only the pull
        // can put it in the local store.
        host.runUntil("the pulled change", () -> {
            PlaylistInfo p = BeatDB.get().getPlaylistInfo("401");
            return p != null && Boolean.TRUE.equals(p.isFavourite);
        }, 30000);
        // The playlist follow is one more change, moving the id from 2 to 3.
        assertEquals(3, ChangesManager.get().getBaseChangeId());
    }

    @Test
    public void b_aRefusedPushKeepsTheQueueForTheNextSync() throws Exception {
        AppHost host = AppHost.launchSignedIn("+881900000002", false);
        String me = LoginManager.get().getLoggedUserId();
        ProfileTab.open(host);

        // Every batch post now gets 503; the finally block passes 0 to lift the refusal even when
        // an assertion fails.
        AppHost.server().refuse("batch", 503);
        try {
            ChangesManager.get().favouriteRelease("202", true);
            host.runUntil("the refused push", () -> AppHost.server().requests().contains("POST /v2/batch [PATCH /v2/releases/202] -> 503"), 30000);
            // Lets the app finish handling the 503 before the queue and the server are checked.
            host.run(500);
            assertEquals(1, BeatDB.get().getPendingActions().size());
            assertFalse(favourite(me, "releases", "202"));
        } finally {
            AppHost.server().refuse("batch", 0);
        }

        // Sync now retries the queued push; the edit reaching the server and the queue emptying
        // are waited for separately.
        syncNow(host);
        host.runUntil("the queued edit on the server", () -> favourite(me, "releases", "202"), 30000);
        host.runUntil("the emptied queue", () -> BeatDB.get().getPendingActions().isEmpty(), 30000);
    }

    @Test
    public void c_theChangeFeedIsPulledPageByPage() throws Exception {
        AppHost host = AppHost.launchSignedIn("+881900000003", false);
        String me = LoginManager.get().getLoggedUserId();
        ProfileTab.open(host);
        ChangesManager.get().favouriteRelease("203", true);
        // Waiting for the first changes GET after the push lets the base id settle before it is
        // read.
        host.runUntil("the pull after the push", () -> AppHost.server().requests().stream()
                .anyMatch(l -> l.startsWith("GET /v2/users/" + me + "/changes")), 30000);
        host.run(500);
        // ChangesManager is a singleton of the process: an earlier test in this JVM may have left a higher id
        int base = ChangesManager.get().getBaseChangeId();

        // 150 changes made elsewhere: more than one page of the feed (the server pages by 100)
        for (int i = 0; i < 150; i++)
            AppHost.server().call(me, "PATCH", "tracks/301", "{\"favourite\":" + (i % 2 == 0) + "}");
        int before = AppHost.server().requests().size();
        syncNow(host);
        host.runUntil("the last change id", () -> ChangesManager.get().getBaseChangeId() == 151, 30000);

        List<String> served = AppHost.server().requests().subList(before, AppHost.server().requests().size());
        // The first page is asked for from base and answered 206; the next starts at base + 100
        // and gets 200. With a base of 1: base_change_id=1 then base_change_id=101, each exactly
        // once.
        assertEquals(1, count(served, "GET /v2/users/" + me + "/changes?base_change_id=" + base + " -> 206"));
        assertEquals(1, count(served, "GET /v2/users/" + me + "/changes?base_change_id=" + (base + 100) + " -> 200"));
    }

    private static void syncNow(AppHost host) throws Exception {
        HomeActivity home = (HomeActivity) host.current();
        // Casts the current activity to HomeActivity and needs its Settings fragment to have a
        // view, which each test arranges through ProfileTab.open before calling this.
        ProfileNav.fragment(home, SettingsFragment.class).getView().findViewById(R.id.prefSynchronize).performClick();
        host.run(200);
    }

    private static boolean favourite(String user, String kind, String id) {
        JsonObject r = AppHost.server().call(user, "GET", "users/" + user + "/favourites/" + kind, null);
        // Searches the JSON text of the kind's array for "id":"<id>" instead of parsing entries; a
        // response without that body or array throws NullPointerException rather than giving
        // false.
        return r.getAsJsonObject("body").getAsJsonArray(kind).toString().contains("\"id\":\"" + id + "\"");
    }

    /**
     * Counts exact matches only, so a line with the same path but another status is not counted.
     */
    private static int count(List<String> lines, String line) {
        int n = 0;
        for (String l : lines)
            if (l.equals(line))
                n++;
        return n;
    }
}
