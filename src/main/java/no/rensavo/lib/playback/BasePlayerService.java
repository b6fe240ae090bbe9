/*
 * Abstract base for player implementations: subclasses supply the actual play, pause, seek and
 * volume operations, while the base keeps the current and previous playback state as int codes.
 * Every state change goes through changeState, which ignores repeats, logs the transition with the
 * controller's current track and position, stores the old state as previous, and broadcasts the
 * new code locally. Entering the playing state also clears the last error message. getStateString
 * turns any code into a readable name for logs.
 */
package no.rensavo.lib.playback;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.utils.Logger;

/**
 * Base class for player implementations.
 */
public abstract class BasePlayerService
{
    /**
     * getStateString matches these values by numeric literal, so changing a value here also means
     * changing its case there.
     */
    public final static int STATE_UNINITIALIZED = 0;
    public final static int STATE_PLAYING = 1;
    public final static int STATE_PAUSED = 2;
    public final static int STATE_FETCHING_URL = 3;
    public final static int STATE_TRACK_COMPLETED = 4;
    public final static int STATE_ERROR_FETCHING = 5;
    public final static int STATE_ERROR_STREAMING_NOT_ALLOWED = 6;
    public final static int STATE_ERROR_STREAMING_NOT_AVAILABLE = 7;
    public final static int STATE_STOPPED = 8;
    public final static int STATE_IDLE = 9;

    /**
     * Both fields start uninitialized, and only changeState updates them.
     */
    private int currentState = STATE_UNINITIALIZED;
    private int previousState = STATE_UNINITIALIZED;

    public final static String REPEAT_SINGLE = "single";
    public final static String REPEAT_ALL = "all";
    public final static String REPEAT_NONE = "none";

    public static final int BLOCK_UI_FOR_SELECTED_DELAY = 100;

    protected PlaybackController playbackController;
    protected boolean playWhenReadyFromUser;
    /**
     * Package-private so other classes in this package can set it; getLastErrorMessage reads it,
     * and changeState empties it on entering the playing state.
     */
    String lastErrorMessage = "";

    public BasePlayerService(PlaybackController playbackController)
    {
        this.playbackController = playbackController;
    }

    public void setPlayWhenReadyFromUser(boolean playWhenReadyFromUser)
    {
        this.playWhenReadyFromUser = playWhenReadyFromUser;
    }

    public abstract void playFromFile(LocalMedia localMedia);
    public abstract void playRawPlayer(int resId);
    public abstract void stopRawPlayer();
    public abstract void playTrack(TrackInfo currentTrackInfo);
    public abstract void playTrack(TrackInfo currentTrackInfo, long trackPosition, boolean startPlaying);
    public abstract void playEpisode(String id);
    public abstract void playEpisode(String id, long trackPosition);
    public abstract void playStream(String sampleUrl);

    public abstract void playUrlTest(String sampleUrl);

    public abstract boolean isPausing();
    public abstract void pause();
    public abstract boolean isFetching();
    public abstract boolean isPlaying();
    public abstract void stop();
    public abstract void replay();
    public abstract void resume();
    public abstract void setPlaybackSpeed(float newSpeed);
    public abstract float getPlaybackSpeed();
    public abstract void seekTo(long position);
    public abstract void setStartPosition(long position);

    public abstract void deactivate();
    public abstract void setVolume(float newVolume);
    public abstract long getCurrentPosition();
    public abstract long getDuration();
    public abstract int getBufferPercentage();

    public int getState()
    {
        return currentState;
    }

    public int getPreviousState()
    {
        return previousState;
    }

    public String getPreviousStateString()
    {
        return getStateString(previousState);
    }

    public String getCurrentStateString()
    {
        return getStateString(currentState);
    }

    /**
     * Never returns null: codes 0 to 9 map to their names, and any other code falls to default, so
     * 12 gives "Unknown state 12".
     */
    public static String getStateString(int state)
    {
        String s = null;

        switch (state)
        {
            case 0:
                s = "UNINITIALIZED";
                break;
            case 1:
                s = "PLAYING";
                break;
            case 2:
                s = "PAUSED";
                break;
            case 3:
                s = "FETCHING_URL";
                break;
            case 4:
                s = "TRACK_COMPLETED";
                break;
            case 5:
                s = "ERROR_FETCHING";
                break;
            case 6:
                s = "ERROR_STREAMING_NOT_ALLOWED";
                break;
            case 7:
                s = "ERROR_STREAMING_NOT_AVAILABLE";
                break;
            case 8:
                s = "STOPPED";
                break;
            case 9:
                s = "IDLE";
                break;
            default:
                s = "Unknown state " + state;
                break;
        }
        return s;
    }

    void changeState(int newState)
    {
        // Asking for the state the player is already in does nothing, so no duplicate broadcast is
        // sent and previousState still holds the last real transition.
        if (currentState != newState) {

            // the current track info may be null, so it is checked before asking for its id
            String s = " (now playing: 'track " + (playbackController.getCurrentTrackInfo() == null ? "none" : playbackController.getCurrentTrackInfoId()) + "'"
                    + ", progress: '" + playbackController.getCurrentPosition() + "')";

            Logger.i(".playback      ", "changeState " + getStateString(currentState) + " --> " + getStateString(newState) + s);

            // The old state is saved before it is overwritten, so a move from PAUSED to PLAYING
            // leaves previous as PAUSED and current as PLAYING.
            previousState = currentState;
            currentState = newState;

            // The broadcast comes after both fields are updated, and it carries the new code in
            // the intent itself.
            firePlaybackEvent();

            if (currentState == STATE_PLAYING)
            {
                lastErrorMessage = "";
            }
        }
    }

    String getLastErrorMessage()
    {
        return lastErrorMessage;
    }

    // broadcast the current state locally so the UI can update
    private void firePlaybackEvent()
    {
        // Receivers must register for this exact action string and read the int state code under
        // the extra key "PlaybackEvent".
        Intent intent = new Intent("no.rensavo.PLAYBACK");
        intent.putExtra("PlaybackEvent", currentState);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }
}
