package no.rensavo.lib.jobs;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import no.rensavo.lib.AppHost;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.BeatRemoteControlReceiver;
import no.rensavo.lib.playback.notification.NotificationRequestHelperManager;
import no.rensavo.lib.playback.notification.PlaybackNotificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The playback notification shows the playing track and its buttons drive the player, as do media buttons. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackNotificationJobTest {
    @Test
    public void notificationButtonsAndMediaButtonsDriveThePlayer() throws Exception {
        AppHost host = AppHost.launchSignedIn(PlayerJobTest.PHONE, true);
        List<String> events = PlayerJobTest.recordPlayback(() -> { });
        PlayerJobTest.openAlbum(host, "201", "Rooftop Rain");
        host.runUntil("album played", () -> events.contains("8:303"), 20000);

        // the app asked its notification service to show the track; Android would start the service with that intent
        Application app = RuntimeEnvironment.getApplication();
        Intent request = null;
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; )
            if (NotificationRequestHelperManager.FINISH_NOTIFY_TRACK.equals(i.getAction()))
                request = i;
        assertNotNull(request);
        PlaybackNotificationService service = Robolectric.buildService(PlaybackNotificationService.class, request)
                .create().startCommand(0, 1).get();
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        assertEquals(((Track) request.getParcelableExtra(PlaybackNotificationService.EXTRA_TRACK)).title,
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(4, notification.actions.length);

        // its "previous" button
        events.clear();
        notification.actions[0].actionIntent.send();
        host.runUntil("previous track from the notification", () -> events.contains("1:302"), 10000);
        host.runUntil("album played", () -> events.contains("8:303"), 20000);

        // a headset's "previous" button, once the player's cover flow has settled (it plays the cover it settles on,
        // a second after its last change)
        host.run(1600);
        events.clear();
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .setComponent(new ComponentName(app, BeatRemoteControlReceiver.class))
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        app.sendBroadcast(button);
        host.runUntil("previous track from a media button", () -> events.contains("1:302"), 10000);
    }
}
