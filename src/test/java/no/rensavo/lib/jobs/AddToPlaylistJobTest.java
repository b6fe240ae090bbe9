package no.rensavo.lib.jobs;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.AddToPlaylistActivity;

import static org.junit.Assert.assertEquals;

/**
 * Adding a track to a playlist that the phone has synced but never opened (made at the server, as by another
 * device) keeps the playlist's other tracks; the added one comes first.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToPlaylistJobTest {
    @Test
    public void addingToAnUnopenedPlaylistKeepsItsTracks() throws Exception {
        String user = "8801711000012";
        AppHost.server().addUser(user, null);
        String id = AppHost.server().createPlaylist(user, "Kitchen Radio", "306");
        AppHost host = AppHost.launchSignedIn(user, false);
        SignedInUser.trackMenuFromSearch(host, "tide clock").findViewById(R.id.rlAddToPlaylist).performClick();
        ListView list = host.waitFor(AddToPlaylistActivity.class, 5000).findViewById(R.id.listView);
        host.runUntil("the playlist to add to", () -> list.getAdapter() != null && MyPlaylistsJobTest.row(list, "Kitchen Radio") >= 0, 10000);
        MyPlaylistsJobTest.tapRow(list, MyPlaylistsJobTest.row(list, "Kitchen Radio"));
        host.runUntil("the track added at the server", () -> AppHost.server().playlist(id).size() > 2, 10000);
        assertEquals(Arrays.asList("Kitchen Radio", "311", "306"), AppHost.server().playlist(id));
    }
}
