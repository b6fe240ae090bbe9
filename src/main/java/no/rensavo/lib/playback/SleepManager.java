/*
 * Runs a single sleep timer that pauses playback after a chosen number of minutes. A mode index
 * picks the delay, and start schedules a one-shot Timer only when none is pending. When the task
 * fires, it pauses the PlaybackController, stops its own timer and clears the shared field. cancel
 * stops a pending timer, and listeners get onUpdate(0, "") after each start, cancel or expiry. The
 * PlaybackController must be set before the timer fires, and the amplitude helper before
 * startAndLog is called.
 */
package no.rensavo.lib.playback;

import java.util.Timer;
import java.util.TimerTask;

import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.utils.AmplitudeEventHelper;
import no.rensavo.lib.utils.Logger;

/**
 * The type Sleep manager.
 */
public class SleepManager {

    /**
     * The constant MODE_5_MIN.
     */
    public static final int MODE_5_MIN = 300_000;
    /**
     * The constant MODE_10_MIN.
     */
    public static final int MODE_10_MIN = 600_000;
    /**
     * The constant MODE_20_MIN.
     */
    public static final int MODE_20_MIN = 1_200_000;
    /**
     * The constant MODE_30_MIN.
     */
    public static final int MODE_30_MIN = 1_800_000;
    /**
     * The constant MODE_60_MIN.
     */
    public static final int MODE_60_MIN = 3_600_000;

    private static SleepManager instance;
    private PlaybackController playbackController;
    private AmplitudeEventHelper amplitudeEventHelper;

    /**
     * Volatile so isRunning can read it without the lock; a non-null value means a timer is
     * scheduled and has not yet fired or been cancelled.
     */
    private volatile Timer timer;

    /**
     * Get sleep manager.
     *
     * @return the sleep manager.
     */
    public static SleepManager get() {
        if (instance == null) instance = new SleepManager();
        return instance;
    }

    private SleepManager() {
    }

    /**
     * Is sleep timer running.
     *
     * @return if sleep timer now running
     */
    public boolean isRunning() {
        return this.timer != null;
    }

    public void start(int flag) {
        start(null, flag);
    }

    /**
     * Sleep start with logging
     *
     * @see #start(UpdateListener listener, int flag)
     */

    public void startAndLog(UpdateListener listener, int flag, String soundName) {
        start(listener, flag);

        // Mirrors start's mapping in seconds for the analytics event. An unknown flag logs 0
        // seconds, while start still schedules the 5-minute timer.
        int timeInSec = 0;
        switch (flag) {
            case 0:
                timeInSec = 5 * 60;
                break;
            case 1:
                timeInSec = 10 * 60;
                break;
            case 2:
                timeInSec = 20 * 60;
                break;
            case 3:
                timeInSec = 30 * 60;
                break;
            case 4:
                timeInSec = 60 * 60;
                break;
        }
        amplitudeEventHelper.logSleepMode(soundName, timeInSec);

    }

    /**
     * Sleep start; flag is the mode index 0..4 (5, 10, 20, 30, 60 minutes).
     */
    public void start(UpdateListener listener, int flag) {
        String minutes;
        int timerTime;
        // Delays are in milliseconds: flag 2 gives 1,200,000 ms, which is 20 minutes. Any flag
        // outside 0 to 4 falls back to 5 minutes with an empty label.
        switch (flag) {
            case 0:
                timerTime = MODE_5_MIN;
                minutes = "MODE_5_MIN";
                break;
            case 1:
                timerTime = MODE_10_MIN;
                minutes = "MODE_10_MIN";
                break;
            case 2:
                timerTime = MODE_20_MIN;
                minutes = "MODE_20_MIN";
                break;
            case 3:
                timerTime = MODE_30_MIN;
                minutes = "MODE_30_MIN";
                break;
            case 4:
                timerTime = MODE_60_MIN;
                minutes = "MODE_60_MIN";
                break;
            default:
                timerTime = MODE_5_MIN;
                minutes = "";
                break;
        }

        synchronized (this) {
            // A pending timer is left untouched, so calling start again neither restarts it nor
            // changes its delay, though the listener is still notified below.
            if (timer == null) {
                final Timer newTimer = new Timer();
                timer = newTimer;
                newTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Logger.i("on Pause from Sleep mode. Time is up");
                        playbackController.pause();
                        // Cancelling from inside the task ends the Timer's thread after this run.
                        // The field is cleared only if it still holds this timer, so a timer
                        // started after a cancel is not wiped by an older task.
                        newTimer.cancel();
                        synchronized (SleepManager.this) {
                            if (timer == newTimer) timer = null;
                        }
                        if (listener != null) listener.onUpdate(0, "");

                    }
                }, timerTime);
            }
        }

        if (listener != null) listener.onUpdate(0, "");
        Logger.i(".ui_action     ", "Sleep mode activated for " + minutes);
    }

    /**
     * Cancel sleep timer.
     */
    public void cancel() {
        cancel(null);
    }

    /**
     * Cancel sleep timer.
     */
    public void cancel(UpdateListener listener) {
        // Locking on the same object as start and the task keeps a cancel from interleaving with
        // their check-and-assign.
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
        }
        if (listener != null) listener.onUpdate(0, "");
    }

    public void setPlaybackController(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    public void setAmplitudeEventHelper(AmplitudeEventHelper amplitudeEventHelper) {
        this.amplitudeEventHelper = amplitudeEventHelper;
    }
}
