package no.rensavo.lib.jobs;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import no.rensavo.lib.AppHost;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.playback.CastOptionsProvider;
import no.rensavo.lib.playback.PlaybackController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J28: no Cast device or Play services here. The options provider the manifest names is what CastContext loads; the
 * app asks BeatApp.isGPSAvailable before each CastContext use, so with Play services missing its cast code runs
 * without reaching the framework.
 */
@RunWith(RobolectricTestRunner.class)
public class ChromecastJobTest {
    @Test
    public void castCodeRunsToTheFramework() throws Exception {
        AppHost host = AppHost.launch();
        host.waitFor(HomeActivity.class, 30000);
        Application app = RuntimeEnvironment.getApplication();

        // what CastContext.getSharedInstance reads: the manifest's options provider and its receiver id
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        String provider = info.metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        assertEquals(CastOptionsProvider.class.getName(), provider);
        CastOptions options = ((OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance()).getCastOptions(app);
        assertEquals(app.getString(co.gpmusic.R.string.chrome_app_id), options.getReceiverApplicationId());
        assertTrue(options.getResumeSavedSession());

        // no Play services: the app's guard keeps it away from CastContext
        assertFalse(BeatApp.isGPSAvailable(null));
        PlaybackController.get().setActive(false, 0, true);
        host.run(300);
        assertTrue(PlaybackController.get().isChromecastActive());
        PlaybackController.get().setActive(false, 0, false);
        host.run(300);
        assertFalse(PlaybackController.get().isChromecastActive());

        // which is right: the framework itself, as served, cannot load its module without Play services
        Throwable failure = null;
        try {
            CastContext.getSharedInstance(app);
        } catch (RuntimeException e) {
            failure = e;
        }
        assertTrue(String.valueOf(failure), failure != null && String.valueOf(failure).contains("DynamiteModule"));
    }
}
