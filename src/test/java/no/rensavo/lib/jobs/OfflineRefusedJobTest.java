package no.rensavo.lib.jobs;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.SubscriptionActivity;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.model.AlbumInfo;

import static org.junit.Assert.assertFalse;

/** J18: without a subscription nothing is downloaded. One class (own JVM) per case: the app's singletons outlive a test. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRefusedJobTest {
    @Test
    public void withoutASubscriptionNothingIsDownloaded() throws Exception {
        AppHost host = AppHost.launch();
        host.waitFor(HomeActivity.class, 30000);
        MyMusicJobTest.signIn(host, "+8801700000019", false);

        // The album page sends a user without a subscription to the subscriptions; the track menu's "Download" row
        // (DataProvider.setTrackOffline) marks the track, but nothing is fetched.
        AlbumInfo album = new AlbumInfo();
        album.id = "202";
        host.current().startActivity(ArtistAlbumsActivity.getLaunchIntent(host.current(), album));
        host.waitFor(SubscriptionActivity.class, 5000);
        no.rensavo.lib.data.DataProvider.get().setTrackOffline(host.current(), "304", true, null);
        host.run(3000);
        StorageManager storage = StorageManager.get();
        assertFalse(storage.isTrackDownloaded("304"));
        assertFalse(new File(storage.getOfflineTrackPath("304")).exists());
    }
}
