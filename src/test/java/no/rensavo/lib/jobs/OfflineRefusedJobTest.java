package no.rensavo.lib.jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.SubscriptionActivity;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.model.AlbumInfo;

import static org.junit.Assert.assertFalse;

/** Without a subscription nothing is downloaded. One class (own JVM) per case: the app's singletons outlive a test. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRefusedJobTest {
    @Test
    public void withoutASubscriptionNothingIsDownloaded() throws Exception {
        AppHost host = AppHost.launchSignedIn("+8801700000019", false);

        // The album page's Play sends a user without a subscription to the subscriptions; the track menu's "Download" row
        // (DataProvider.setTrackOffline) marks the track, but nothing is fetched.
        AlbumInfo album = new AlbumInfo();
        album.id = "202";
        host.current().startActivity(ArtistAlbumsActivity.getLaunchIntent(host.current(), album));
        ArtistAlbumsActivity page = host.waitFor(ArtistAlbumsActivity.class, 5000);
        host.runUntil("the album page", () -> host.screen().contains("[0 Followers | 2 Songs]"), 10000);
        page.findViewById(co.gpmusic.R.id.ibPlay).performClick();
        host.waitFor(SubscriptionActivity.class, 5000);
        // the offline manager answers the request with its broadcast, having passed the track over for want of a
        // subscription within the same call: no stream is asked for and no file is written
        boolean[] answered = {false};
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(host.current()).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context context, android.content.Intent intent) {
                        answered[0] = true;
                    }
                }, new android.content.IntentFilter("no.rensavo.OFFLINE_SYNC"));
        no.rensavo.lib.data.DataProvider.get().setTrackOffline(host.current(), "304", true, null);
        host.runUntil("the offline manager's answer", () -> answered[0], 5000);
        assertFalse(AppHost.server().requests().toString(), AppHost.server().requests().stream().anyMatch(r -> r.contains("/streams/")));
        StorageManager storage = StorageManager.get();
        assertFalse(storage.isTrackDownloaded("304"));
        assertFalse(new File(storage.getOfflineTrackPath("304")).exists());
    }
}
