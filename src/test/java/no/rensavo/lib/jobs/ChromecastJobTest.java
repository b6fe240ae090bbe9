package no.rensavo.lib.jobs;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.playback.PlaybackController;
import stub.cast.ShadowCastContext;
import stub.cast.ShadowCastSession;
import stub.cast.ShadowGoogleApiAvailability;
import stub.cast.ShadowRemoteMediaClient;
import stub.cast.ShadowSessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A paid user casts the track the player holds. Play services and the Cast device are the stand-in in stubs/cast
 * (the framework's package is instrumented so that its classes can be shadowed); the user's pick of the device in the
 * output picker starts the session and "stop casting" ends it, and the app's own cast code does the rest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleApiAvailability.class, ShadowCastContext.class, ShadowSessionManager.class,
        ShadowCastSession.class, ShadowRemoteMediaClient.class}, instrumentedPackages = "com.google.android.gms.cast.framework")
public class ChromecastJobTest {
    @Test
    public void theTrackGoesToTheDeviceIsDrivenThereAndComesBack() throws Exception {
        AppHost host = AppHost.launchSignedIn(PlayerJobTest.PHONE, true);
        Application app = RuntimeEnvironment.getApplication();
        CastContext cast = CastContext.getSharedInstance(app);
        assertEquals(app.getString(R.string.chrome_app_id), cast.getCastOptions().getReceiverApplicationId());
        PlaybackController pc = PlaybackController.get();
        List<String> events = PlayerJobTest.recordPlayback(() -> { });
        Activity player = PlayerJobTest.openAlbum(host, "201", "Rooftop Rain");

        // while the first track loads the user moves to the middle of it, then picks the device: the app loads the
        // queue at the track's place and the phone's position (sent in whole seconds) on the device, and plays there
        host.runUntil("loading", () -> pc.isFetchingUrl(), 10000);
        SeekBar seek = (SeekBar) PlayerJobTest.player(player, R.id.progressBar);
        PlayerJobTest.touch(seek, MotionEvent.ACTION_DOWN);
        PlayerJobTest.touch(seek, MotionEvent.ACTION_UP);
        long phone = pc.getCurrentPosition();
        assertTrue(phone > 5000);
        ShadowSessionManager picker = Shadow.extract(cast.getSessionManager());
        RemoteMediaClient device = picker.pickDevice().getRemoteMediaClient();
        host.runUntil("the device's load", () -> device.getMediaInfo() != null, 5000);
        assertTrue(pc.isChromecastActive() && device.isPlaying());
        JSONObject item = device.getMediaInfo().getCustomData();
        assertEquals("301", item.getJSONArray("tracks").getJSONObject(item.getInt("position")).getString("id"));
        long ahead = device.getApproximateStreamPosition() - phone / 1000 * 1000;
        assertTrue(String.valueOf(ahead), ahead >= 0 && ahead < 500);

        // the player's seek bar and pause drive the device, and the player shows the device's position
        host.run(2000);
        PlayerJobTest.touch(seek, MotionEvent.ACTION_DOWN);
        PlayerJobTest.touch(seek, MotionEvent.ACTION_UP);
        long target = seek.getProgress();
        assertEquals(target, device.getApproximateStreamPosition());
        host.run(2000);
        PlayerJobTest.player(player, R.id.chkPlayPause).performClick();
        assertFalse(device.isPlaying());
        long left = device.getApproximateStreamPosition();
        assertTrue(left + " after " + target, left > target + 1000);
        assertEquals(left, pc.getCurrentPosition());

        // stopping the cast brings the track back to the phone, where the device left it
        events.clear();
        picker.stopCasting();
        host.runUntil("back on the phone", () -> !pc.isChromecastActive(), 5000);
        assertEquals(left / 1000 * 1000, pc.getCurrentPosition());
        host.runUntil("playing on the phone", () -> events.contains("1:301"), 10000);
    }
}
