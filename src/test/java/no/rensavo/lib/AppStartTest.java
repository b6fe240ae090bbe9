package no.rensavo.lib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.DownloadProgressManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.api.SyncManager;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.StreamingQualityManager;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.playback.ProgressesManager;
import no.rensavo.lib.playback.ReportsManager;
import no.rensavo.lib.playback.RewardsManager;
import no.rensavo.lib.playback.SleepManager;
import no.rensavo.lib.playback.VibePlaybackHelper;
import no.rensavo.lib.playback.notification.NotificationRequestHelperManager;
import no.rensavo.lib.utils.AmplitudeEventHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The application the manifest names starts with DependencyInitializer's singletons wired to one another. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationStartsWithSingletonsWired() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BeatApp);

        // Every instance DependencyInitializer hands out, and every object it hands them to.
        List<Object> singletons = Arrays.asList(BeatApp.config(), BeatApp.solver(), RewardsManager.get(), BeatDB.get(),
                VibePlaybackHelper.get(), DownloadProgressManager.get(), RestAPI.get(), NotificationRequestHelperManager.get(),
                SleepManager.get(), PlaybackController.get(), ProgressesManager.get(), ReportsManager.get(), DataProvider.get(),
                AmplitudeEventHelper.get(), NetworkManager.get(), OfflineManager.get(), ChangesManager.get(), SyncManager.get(),
                LoginManager.get(), StorageManager.get(), StreamingQualityManager.get());
        Object authenticator = field(RestAPI.get(), "tokenAuthenticator");
        assertNotNull(RestAPI.get().api());

        int wired = 0;
        for (Object owner : singletons.subList(6, singletons.size()))
            wired += checkFields(owner, singletons);
        wired += checkFields(authenticator, singletons);
        assertEquals("DependencyInitializer's 61 setter calls and the two that RestAPI.init passes on", 63, wired);
    }

    /** Asserts each field of owner typed as one of the singletons holds that singleton; returns how many there are. */
    private static int checkFields(Object owner, List<Object> singletons) throws Exception {
        int n = 0;
        for (Field f : owner.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()))
                continue;
            for (Object s : singletons)
                if (f.getType().isInstance(s) && f.getType() != Object.class) {
                    f.setAccessible(true);
                    assertSame(owner.getClass().getSimpleName() + "." + f.getName(), s, f.get(owner));
                    n++;
                }
        }
        return n;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
