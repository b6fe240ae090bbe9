package no.rensavo.lib.jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import no.rensavo.lib.AppHost;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.playback.SleepManager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sleep timer pauses playback when it runs out. Nothing in the gp build's screens starts it, and its shortest
 * time is five minutes of a java.util.Timer, so the test starts it as the code offers and runs its due task at once,
 * while the album's first track loads.
 */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerJobTest {
    @Test
    public void theSleepTimerPausesPlayback() throws Exception {
        AppHost host = AppHost.launchSignedIn(PlayerJobTest.PHONE, true);
        SleepManager sleep = SleepManager.get();
        sleep.start(0);
        assertTrue(sleep.isRunning());
        TimerTask due = scheduledTask(sleep);
        boolean[] ranOut = {false};
        List<String> events = PlayerJobTest.recordPlayback(() -> {
            if (!ranOut[0] && PlaybackController.get().isFetchingUrl()) {
                ranOut[0] = true;
                due.run();
            }
        });
        PlayerJobTest.openAlbum(host, "201", "Rooftop Rain");
        host.runUntil("paused by the sleep timer", () -> events.contains("2:301"), 15000);
        host.run(2000);
        assertFalse(sleep.isRunning());
        assertFalse(PlaybackController.get().isPlaying());
        assertTrue(PlaybackController.get().getDuration() > 0);
        assertFalse(events.contains("1:301"));
    }

    /** The timer's one pending task (java.util.Timer keeps it in a private queue). */
    private static TimerTask scheduledTask(SleepManager sleep) throws Exception {
        Field f = SleepManager.class.getDeclaredField("timer");
        f.setAccessible(true);
        Timer timer = (Timer) f.get(sleep);
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        Object queue = unsafe.getObject(timer, unsafe.objectFieldOffset(Timer.class.getDeclaredField("queue")));
        Object[] tasks = (Object[]) unsafe.getObject(queue, unsafe.objectFieldOffset(queue.getClass().getDeclaredField("queue")));
        return (TimerTask) tasks[1];
    }
}
