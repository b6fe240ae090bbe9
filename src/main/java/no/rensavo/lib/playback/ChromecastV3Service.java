/*
 * Plays tracks on a Cast receiver through the Cast framework's RemoteMediaClient and keeps
 * playback state on the phone for the PlaybackController. init registers dataReceiver for data
 * broadcasts and looks up the current cast session. playTrack loads the media with the
 * controller's queue as custom data and asks the DataProvider for the track; that request's
 * broadcast reply sets duration. Cast calls are posted to the main looper, and seekTo briefly
 * makes getCurrentPosition report the requested position instead of the receiver's. release or
 * deactivate undoes the registration made by init.
 */
package no.rensavo.lib.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.gson.Gson;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.CustomData;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;

import org.json.JSONException;
import org.json.JSONObject;

class ChromecastV3Service extends BasePlayerService {
    private static final int REQUEST_CODE = 1;
    /**
     * Runs delayCheck on the main thread; seekTo cancels any pending run before posting a new one.
     */
    final Handler remoteSeek = new Handler(Looper.getMainLooper());
    private long startTime;
    private long pausedTimeCount;
    private long startPauseTime;
    private long seekTime;
    private int duration;
    private boolean isFinishUpdates = true;
    private RemoteMediaClient remoteMediaClient;
    private DataProvider dataProvider;
    private String requestedTrackId;
    private final static String TAG = "ChromecastV3Service";

    /**
     * Reopens position polling; until it runs, getCurrentPosition returns seekTime.
     */
    Runnable delayCheck = () -> isFinishUpdates = true;

    public ChromecastV3Service(PlaybackController playbackController, DataProvider dataProvider) {
        super(playbackController);
        this.dataProvider = dataProvider;
    }

    public void init() {
        duration = 0;
        startPauseTime = -1;
        pausedTimeCount = 0;
        seekTime = 0;
        requestedTrackId = "-1";

        // Must be in place before the DataProvider reply that playTrack triggers arrives, or the
        // duration update is missed.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));

        // The session lookup is skipped when the chrome_app_id string resource equals "null",
        // leaving remoteMediaClient unset until playTrack finds a session.
        if (!BeatApp.getAppContext().getResources().getString(R.string.chrome_app_id).equals("null")) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (BeatApp.isGPSAvailable(null)) {
                    if (CastContext.getSharedInstance(BeatApp.getAppContext()).getSessionManager().getCurrentCastSession() != null) {
                        remoteMediaClient = CastContext.getSharedInstance(BeatApp.getAppContext()).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                    }
                }
            });
        }
    }

    public void release() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String dataType = intent.getStringExtra("DataType");
            if ("GetTrackV2".equals(dataType)) {
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                // Only a successful, executed request with data counts; otherwise duration keeps
                // its previous value.
                if (result.errorRetrofit == null && !result.webRequestNotExecuted && result.data != null) {
                    Track track = (Track) result.data;
                    String id = track.id;
                    if (!id.equals(requestedTrackId)) {
                        // ignore results for a track that is no longer the requested one
                        return;
                    }
                    duration = track.duration;
                }
            }
        }
    };

    public void playTrack(TrackInfo track) {
        playTrack(track, 0, true);
    }

    public void playTrack(TrackInfo track, long position, boolean fullTrack) {
        // Resets the local timing and stores the id before the track request below, so the reply
        // passes the id check in dataReceiver.
        startTime = System.currentTimeMillis();
        pausedTimeCount = 0;
        startPauseTime = -1;
        seekTime = position;
        requestedTrackId = track.getId();

        // State 1 is what isPlaying reports, and it is set at once, before the receiver has loaded
        // anything.
        changeState(1);

        if (BeatApp.isGPSAvailable(null)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                // Without an active cast session nothing is loaded, though the track request below
                // still runs.
                if (CastContext.getSharedInstance(BeatApp.getAppContext()).getSessionManager().getCurrentCastSession() == null) {
                    return;
                }
                remoteMediaClient = CastContext.getSharedInstance(BeatApp.getAppContext()).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
                if (remoteMediaClient == null) {
                    return;
                }
                // If serialising the queue fails, customData stays null and the media loads
                // without it.
                JSONObject customData = null;

                try {
                    customData = new JSONObject(new Gson()
                            .toJson(new CustomData(playbackController.getPositionInOrder(), playbackController.getTrackQueue(),
                                    playbackController.getOriginalTrackQueue(), playbackController.getShuffle(), playbackController.getRepeat())));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MediaInfo mediaInfo = new MediaInfo.Builder("7094937")
                        .setContentType("audio/x-m4a")
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setCustomData(customData)
                        .build();
                // The position is multiplied by 1000 for the millisecond load call, so a position
                // of 30 starts the receiver at 30000 ms; true starts playback at once.
                remoteMediaClient.load(mediaInfo, true, position * 1000);
            });
        }
        // Runs even when Play Services or a session are missing; its broadcast reply is what sets
        // duration.
        dataProvider.requestTrack(track.getId(), "db", null);
    }

    public boolean isPlaying() {
        return getState() == 1;
    }

    public boolean isPausing() {
        return getState() == 2;
    }

    public float getPlaybackSpeed() {
        return 0;
    }

    public void setPlaybackSpeed(float speed) {
    }

    public boolean isFetching() {
        return false;
    }

    public void setVolume(float volume) {
    }

    public void pause() {
        if (remoteMediaClient != null) {
            remoteMediaClient.pause();
        }
        // Recorded even without a client, so resume can add the paused span.
        startPauseTime = System.currentTimeMillis();
        changeState(2);
    }

    public void resume() {
        if (remoteMediaClient != null) {
            remoteMediaClient.play();
        }
        if (startPauseTime != -1) {
            // A pause at 10000 ms and a resume at 13000 ms adds 3000 ms; clearing the marker keeps
            // a second resume from adding it again.
            pausedTimeCount += System.currentTimeMillis() - startPauseTime;
            startPauseTime = -1;
        }
        changeState(1);
    }

    public void stop() {
        if (remoteMediaClient != null) {
            remoteMediaClient.stop();
        }
        changeState(8);
        startTime = System.currentTimeMillis();
        pausedTimeCount = 0;
        // Marks the stop time as a pause start, so a later resume counts the time since stop as
        // paused.
        startPauseTime = startTime;
        seekTime = 0;
    }

    public long getCurrentPosition() {
        if (BeatApp.isGPSAvailable(null)) {
            if (CastContext.getSharedInstance(BeatApp.getAppContext()).getSessionManager().getCurrentCastSession() != null) {
                // For 1000 ms after a seek this is false and the last requested position is
                // returned.
                if (isFinishUpdates) {
                    if (remoteMediaClient != null) {
                        // Caches the receiver's position so later calls without a session or
                        // client return the last known value.
                        seekTime = remoteMediaClient.getApproximateStreamPosition();
                        return remoteMediaClient.getApproximateStreamPosition();
                    }
                }
            }
        }
        return seekTime;
    }

    public long getDuration() {
        return duration;
    }

    public void seekTo(long milliSeconds) {
        seekTime = milliSeconds;
        // Repeated seeks restart the 1000 ms window, so polling resumes one second after the last
        // seek.
        isFinishUpdates = false;
        remoteSeek.removeCallbacks(delayCheck);
        remoteSeek.postDelayed(delayCheck, 1000);
        if (remoteMediaClient != null) {
            remoteMediaClient.seek(milliSeconds);
        }
    }

    public void replay() {
        seekTo(0);
    }

    public void deactivate() {
        changeState(0);
        duration = 0;
        pausedTimeCount = 0;
        startPauseTime = -1;
        // Unregisters dataReceiver, so a later duration reply is ignored until init runs again.
        release();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    public void setStartPosition(long milliSeconds) {

    }

    @Override
    public void playEpisode(String episodeId) {

    }

    public void playEpisode(String episodeId, long position) {

    }

    public void playStream(String streamUrl) {

    }

    public void playFromFile(LocalMedia localMedia) {

    }

    public void playUrlTest(String streamUrl) {

    }

    public void playRawPlayer(int sampleRate) {

    }

    public void stopRawPlayer() {

    }
}
