/*
 * Measures elapsed wall-clock time across pauses. start resets the total, pause and stop fold the
 * running stretch into currentTime, and resume opens a new stretch. A call made in the wrong state
 * is ignored.
 */
package no.rensavo.lib.utils;

public class Stopwatch {

    public static final int STATE_RUNNING = 1;
    public static final int STATE_STOPED = 0;
    public static final int STATE_PAUSED = 2;

    private long startTime = 0, currentTime = 0;
    private int curState = STATE_STOPED;

    public void start() {
        startTime = System.currentTimeMillis();
        currentTime = 0; // reset if this is restart after stop
        curState = STATE_RUNNING;
    }

    public long stop() {
        // Stopping while paused adds nothing, because pause already counted that stretch.
        if (curState == STATE_RUNNING) currentTime += System.currentTimeMillis() - startTime; // finish counting
        curState = STATE_STOPED;
        return getTimeSecs();
    }

    public void pause() {
        if (curState == STATE_RUNNING) {
            curState = STATE_PAUSED;
            currentTime += System.currentTimeMillis() - startTime;
        }
    }

    public void resume() {
        // Resume only works from PAUSED. After stop, the stopwatch must be restarted with start,
        // which begins a new total.
        if (curState == STATE_PAUSED) {
            startTime = System.currentTimeMillis();
            curState = STATE_RUNNING;
        }
    }

    public long getTimeSecs() {
        // Integer division truncates, so 2999 ms gives 2 seconds.
        return currentTime / 1000;
    }

    public int getCurState() {
        return curState;
    }
}
