package no.rensavo.lib.jobs;


import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.data.StorageManager;

import static org.junit.Assert.assertFalse;

/** The "Download only over Wi-Fi" switch (Settings) holds downloads on mobile data. One class (own JVM) per case: the app's singletons outlive a test. */
@RunWith(RobolectricTestRunner.class)
public class OfflineWiFiOnlyJobTest {
    @Test
    public void downloadOnlyOverWiFiHoldsDownloadsOnMobileData() throws Exception {
        AppHost host = AppHost.launchSignedIn("+8801700000020", true);
        HomeActivity home = (HomeActivity) host.current();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        host.run(300);
        home.findViewById(R.id.prefSyncOnlyWiFi).performClick();

        // The device is on mobile data (Robolectric's default network).
        OfflineJobTest.downloadAlbum202(host);
        host.run(3000);
        StorageManager storage = StorageManager.get();
        assertFalse(storage.isTrackDownloaded("304"));

        // Switched off again, "Synchronize" fetches what was held.
        host.current().finish();
        host.waitFor(HomeActivity.class, 5000);
        home.findViewById(R.id.prefSyncOnlyWiFi).performClick();
        home.findViewById(R.id.prefSynchronize).performClick();
        host.runUntil("the held tracks downloaded", () -> storage.isTrackDownloaded("304") && storage.isTrackDownloaded("305"), 20000);
    }
}
