/*
 * Plays tracks on a Cast receiver through a MediaRouter route chooser and a GoogleApiClient
 * session, and keeps the playback controller's queue and position in step with the receiver.
 * openDialog starts route discovery, and choosing a route runs launchReceiver. Its
 * ConnectionCallbacks launch the receiver app, create the RemoteMediaPlayer and play the
 * controller's current track. Each load sends the controller's position, queues, shuffle and
 * repeat as JSON custom data, and the status listener reads the receiver's track list and position
 * back into the controller. The position comes from the remote player when one exists, else from
 * wall-clock fields and a duration that arrives by a local broadcast once init has registered its
 * receiver.
 */
package no.rensavo.lib.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;

import java.io.IOException;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.CustomData;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses BasePlayerService's playbackController and changeState/getState; here state 1 counts as
 * playing and 2 as pausing, as isPlaying and isPausing show.
 */
class ChromecastService extends BasePlayerService {
    private final static String TAG = ChromecastService.class.getSimpleName();

    private DataProvider dataProvider;

    /*************** CASTING CODE ********************/
    private static final int REQUEST_CODE = 1;

    private MediaRouter mMediaRouter;
    private MediaRouter.Callback mMediaRouterCallback;

    private CastDevice mSelectedDevice;
    /**
     * Static, so one connection is shared by every instance; teardown nulls it, which is why
     * onConnected checks it for null.
     */
    private static GoogleApiClient mApiClient;
    private String mSessionId;
    /**
     * Set true when the connection is suspended and reset to false by teardown.
     */
    private boolean mWaitingForReconnect;
    /**
     * Static like the client; initRemoteMediaPlayer returns early while it is set, so a player
     * lasts until teardown nulls it.
     */
    private static RemoteMediaPlayer mRemoteMediaPlayer;
    private boolean mApplicationStarted;
    private MediaMetadata mMediaMetadata;


    /*************** CASTING CODE ********************/

    private boolean mIsPlaying;

    private long startTime;
    /**
     * Holds -1 when no pause is open; resume adds time only when it is set.
     */
    private long startPauseTime;
    /**
     * Total milliseconds spent paused since the last playTrack, subtracted from elapsed time.
     */
    private long pausedTimeCount;
    /**
     * Set only from a track broadcast whose id matches requestedTrackId; init and deactivate reset
     * it to 0.
     */
    private int duration;
    /**
     * Start offset added to elapsed time, and returned as the position while a seek is settling.
     */
    private long seekTime;
    /**
     * Id from the last playTrack call, used to drop broadcasts for other tracks and to confirm
     * receiver position changes.
     */
    private String requestedTrackId;

    /**
     * False for one second after each seekTo; delayCheck, posted on remoteSeek, sets it back to
     * true.
     */
    private boolean isFinishUpdates = true;
    private static final Handler remoteSeek = new Handler();
    Runnable delayCheck = () -> isFinishUpdates = true;


    public ChromecastService(PlaybackController playbackController, DataProvider dataProvider) {
        super(playbackController);
        this.dataProvider = dataProvider;
    }

    /******************** CASTING CODE **********************/

    /**
     * The cast route selector that openDialog builds; the route callback stays registered with it.
     */
    private MediaRouteSelector mMediaRouteSelector;

    /**
     * Builds a selector for the receiver app id in R.string.chrome_app_id, registers
     * MyMediaRouterCallback with active discovery, and shows the chooser dialog. Picking a route
     * in that dialog leads to onRouteSelected. It must run before teardown(true), which uses
     * mMediaRouter.
     */
    public void openDialog(Context context) {
        mMediaRouter = MediaRouter.getInstance(context);
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(
                        CastMediaControlIntent.categoryForCast(context.getResources().getString(R.string.chrome_app_id)))
                .build();

        mMediaRouterCallback = new MyMediaRouterCallback();
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
                MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);

        MediaRouteChooserDialog mMediaRouteDialog = new MediaRouteChooserDialog(context, R.style.Theme_AppCompat);
        mMediaRouteDialog.setRouteSelector(mMediaRouteSelector);
        mMediaRouteDialog.show();
    }

    private class MyMediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteSelected");
            // The device must be set before launchReceiver, because the Cast options are built
            // from it.
            mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
            // The controller is set active at its current position before connecting; onConnected
            // later plays the controller's current track.
            playbackController.setActive(true, playbackController.getPositionInOrder(), true);
            launchReceiver();
            // Discovery stops once a route is chosen; the callback stays registered without
            // discovery so that unselection is still reported.
            mMediaRouter.removeCallback(mMediaRouterCallback);
            mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback);
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteUnselected: info=" + info);
            // The route is already gone, so no default route is selected again; removing the
            // callback ends route reports until openDialog registers again.
            teardown(false);
            mSelectedDevice = null;
            mMediaRouter.removeCallback(mMediaRouterCallback);
        }
    }

    /**
     * Builds a GoogleApiClient for the selected device with the Cast API and connects it
     * asynchronously; results come through ConnectionCallbacks or ConnectionFailedListener. Any
     * exception is only logged, so a failure here means no connection attempt and no teardown.
     */
    private void launchReceiver() {
        try {
            Cast.Listener mCastListener = new Cast.Listener() {

                @Override
                public void onApplicationStatusChanged() {
                    if (mApiClient != null && mApiClient.isConnected()) {
                        Log.d(TAG, "onApplicationStatusChanged: "
                                + Cast.CastApi.getApplicationStatus(mApiClient));
                    }
                }

                @Override
                public void onVolumeChanged() {
                    if (mApiClient != null && mApiClient.isConnected()) {
                        Log.d(TAG, "onVolumeChanged: " + Cast.CastApi.getVolume(mApiClient
                        ));
                    }
                }

                @Override
                public void onApplicationDisconnected(int errorCode) {
                    Log.d(TAG, "application has stopped");
                    // Passing true moves the router back to the default route once the receiver
                    // app stops.
                    teardown(true);
                }

            };
            // Connect to Google Play services
            ConnectionCallbacks mConnectionCallbacks = new ConnectionCallbacks();
            ConnectionFailedListener mConnectionFailedListener = new ConnectionFailedListener();
            Cast.CastOptions.Builder apiOptionsBuilder;
            apiOptionsBuilder = Cast.CastOptions.builder(mSelectedDevice, mCastListener);
            // The client is bound to the application context rather than to the context passed to
            // openDialog.
            mApiClient = new GoogleApiClient.Builder(BeatApp.getAppContext())
                    .addApi(Cast.API, apiOptionsBuilder.build())
                    .addConnectionCallbacks(mConnectionCallbacks)
                    .addOnConnectionFailedListener(mConnectionFailedListener)
                    .build();

            mApiClient.connect();
        } catch (Exception e) {
            Log.e(TAG, "Failed launchReceiver", e);
        }
    }

    /**
     * On connect, requests status and launches the receiver app. On success it stores the session
     * id, creates the remote player and starts playback.
     */
    private class ConnectionCallbacks implements
            GoogleApiClient.ConnectionCallbacks {
        @Override
        public void onConnected(Bundle connectionHint) {
            Log.d(TAG, "onConnected");

            if (mApiClient == null) {
                // Torn down before the connection callback arrived.
                return;
            }

            try {
                // An IOException from these calls is only logged, and the launch below is still
                // tried.
                Cast.CastApi.leaveApplication(mApiClient);

                Cast.CastApi.requestStatus(mApiClient);

            } catch (IOException e) {
                Log.d(TAG, "error requesting status", e);
            }

            try {
                // Uses the same app id as the route selector; the session id saved on success is
                // what teardown passes to stopApplication.
                Cast.CastApi.launchApplication(mApiClient, mApiClient.getContext().getResources().getString(R.string.chrome_app_id), null)
                        .setResultCallback(
                                result -> {
                                    Status status = result.getStatus();
                                    Log.d(TAG, "ApplicationConnectionResultCallback.onResult:"
                                            + status.getStatusCode());
                                    if (status.isSuccess()) {
                                        ApplicationMetadata applicationMetadata =
                                                result.getApplicationMetadata();
                                        mSessionId = result.getSessionId();
                                        String applicationStatus = result.getApplicationStatus();
                                        boolean wasLaunched = result.getWasLaunched();
                                        Log.d(TAG, "application name: "
                                                + applicationMetadata.getName()
                                                + ", status: " + applicationStatus
                                                + ", sessionId: " + mSessionId
                                                + ", wasLaunched: " + wasLaunched);
                                        // Lets teardown stop the app and remove the media channel
                                        // later.
                                        mApplicationStarted = true;

                                        // The player must exist first, because playTrack loads
                                        // media only when mRemoteMediaPlayer and mApiClient are
                                        // both non-null.
                                        initRemoteMediaPlayer();
                                        playTrack(playbackController.getCurrentTrackInfo());
                                    } else {
                                        Log.d("----Chromecast----", "in status failed");
                                    }
                                });

            } catch (Exception e) {
                Log.e(TAG, "Failed to launch application", e);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "onConnectionSuspended");
            // Suspension only sets the flag; the client is not torn down here.
            mWaitingForReconnect = true;
        }
    }

    private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.e(TAG, "onConnectionFailed ");

            teardown(false);
        }

    }

    /**
     * Stops the receiver app and removes the media channel only when the app was started and the
     * client is connected or connecting. It then always disconnects and nulls the client, and with
     * selectDefaultRoute it moves the router back to the default route. An IOException from
     * removing the callbacks is logged and leaves mRemoteMediaPlayer set, since it is nulled only
     * after removal.
     */
    private void teardown(boolean selectDefaultRoute) {
        Log.d(TAG, "teardown");
        if (mApiClient != null) {
            if (mApplicationStarted) {
                if (mApiClient.isConnected() || mApiClient.isConnecting()) {
                    try {
                        Cast.CastApi.stopApplication(mApiClient, mSessionId);
                        if (mRemoteMediaPlayer != null) {
                            Cast.CastApi.removeMessageReceivedCallbacks(
                                    mApiClient,
                                    mRemoteMediaPlayer.getNamespace());
                            mRemoteMediaPlayer = null;
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Exception while removing channel", e);
                    }
                }
                mApplicationStarted = false;
            }
            mApiClient.disconnect();
            mApiClient = null;
        }
        if (selectDefaultRoute) {
            mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
        }
        mSelectedDevice = null;
        mWaitingForReconnect = false;
        mSessionId = null;
    }

    /**
     * Called from the launch result, after the client is connected. It creates the remote player,
     * attaches the status and metadata listeners, and registers the player as the message handler
     * for its namespace.
     */
    private void initRemoteMediaPlayer() {


        // An existing player is reused, so its listeners and channel are set up once per player.
        if (mRemoteMediaPlayer != null) return;

        mRemoteMediaPlayer = new RemoteMediaPlayer();
        mRemoteMediaPlayer.setOnStatusUpdatedListener(() -> {
            Log.e(TAG, "onStatusUpdated");
            MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
            JSONObject data = mediaStatus.getCustomData();
            if (data != null) {
                // A fresh queue is built on every status update; entries without an id are
                // skipped, and each id gets a null second argument.
                TrackQueue queue = new TrackQueue(1);
                if (data.has("tracks")) {
                    try {
                        JSONArray array = data.getJSONArray("tracks");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject customedInfo = (JSONObject) array.get(i);
                            if (customedInfo.has("id")) {
                                queue.addToQueue(new TrackInfo(customedInfo.getString("id"), null));
                            }
                        }

                        // Set after the loop, so a JSON error inside the array leaves the
                        // controller's queue as it was.
                        playbackController.setTrackQueue(queue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (data.has("position")) {
                    try {
                        int newPos = data.getInt("position");
                        // Example: receiver position 3, controller at 2, five ids parsed, and the
                        // id at index 3 equals requestedTrackId, so the controller moves to 3,
                        // asks for that track's data and seeks to 0. With no tracks array the
                        // queue is empty and nothing happens here.
                        if (newPos != playbackController.getPositionInOrder() && queue.getTracksIDs().size() > newPos) {
                            if (queue.getTracksIDs().get(newPos).getId().equals(requestedTrackId)) {

                                playbackController.setPositionInOrder(newPos);
                                dataProvider.requestTrack(playbackController.getCurrentTrackId(), "db", null);

                                playbackController.seekTo(0);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This block sets the position whenever it is present, so the controller ends at
                // the receiver's position even when the check above fails.
                if (data.has("position")) {
                    try {
                        int newPos = data.getInt("position");
                        playbackController.setPositionInOrder(newPos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // isPlaying() reads getState instead of this field.
            mIsPlaying = mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;

        });
        mRemoteMediaPlayer.setOnMetadataUpdatedListener(() -> Log.e(TAG, "onMetadataUpdated"));
        try {
            Cast.CastApi.setMessageReceivedCallbacks(
                    mApiClient,
                    mRemoteMediaPlayer.getNamespace(),
                    mRemoteMediaPlayer
            );
        } catch (IOException e) {
            Log.e(TAG, "Exception while creating channel", e);
        }
    }

    /******************** "PLAYER" METHODS **********************/

    public void init() {

        //remote duration
        duration = 0;

        // A value of -1 means no open pause, so resume adds nothing to pausedTimeCount.
        startPauseTime = -1;
        pausedTimeCount = 0;
        seekTime = 0;

        // requestedTrackId holds "-1" until playTrack stores a real track id.
        requestedTrackId = "-1";

        // Registered here and unregistered by release, which deactivate calls; without it duration
        // is never filled.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(
                dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED")
        );
    }

    public void release() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    @Override
    public void playTrack(TrackInfo track) {
        // Plays from the start and begins playback at once.
        playTrack(track, 0L, true);
    }

    @Override
    public void playTrack(TrackInfo track, long seekTo, boolean play) {
        if (mRemoteMediaPlayer != null && mApiClient != null) {
            try {
                Cast.CastApi.requestStatus(mApiClient);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mRemoteMediaPlayer.stop(mApiClient);
        }
        startTime = System.currentTimeMillis();
        pausedTimeCount = 0;
        startPauseTime = -1;
        seekTime = seekTo;
        // Must be set before requestTrack below, so the broadcast for this track passes the id
        // check in dataReceiver.
        requestedTrackId = track.getId();

        changeState(1);
        if (mRemoteMediaPlayer != null && mApiClient != null) {
            // The load is chained after the unmute result, so it runs asynchronously after
            // playTrack returns.
            mRemoteMediaPlayer.setStreamMute(mApiClient, false).setResultCallback(mediaChannelResult -> {

                try {
                    JSONObject data = null;
                    try {
                        // Built inside the callback, so it holds the controller's position and
                        // queues as they are then, not at the time of the call.
                        CustomData customData = new CustomData(playbackController.getPositionInOrder(), playbackController.getTrackQueue(), playbackController.getOriginalTrackQueue(), playbackController.getShuffle(), playbackController.getRepeat());
                        Gson gson = new Gson();
                        // Gson output is parsed into a JSONObject; on a JSONException data stays
                        // null and the media loads without custom data.
                        data = new JSONObject(gson.toJson(customData));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mMediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
                    mMediaMetadata.putString(MediaMetadata.KEY_TITLE, "Demo Video");
                    // Content id, type and title are fixed literals; what changes between loads is
                    // the custom data.
                    MediaInfo mediaInfo = new MediaInfo.Builder("7094937")
                            .setContentType("audio/x-m4a")
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setCustomData(data)
                            .build();

                    // The play flag and seekTo become the receiver's autoplay setting and start
                    // position.
                    mRemoteMediaPlayer.load(mApiClient, mediaInfo, play, seekTo)
                            .setResultCallback(result -> {
                                // Reset on every load result; the next status update sets it again
                                // from the player state.
                                mIsPlaying = false;
                                try {
                                    Cast.CastApi.requestStatus(mApiClient);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                if (result.getStatus().getStatusCode() == 2103) {
                                    Log.e(TAG, "2103");
                                }
                                if (result.getStatus().isSuccess()) {
                                    Log.e(TAG, "Sending message isSuccess");
                                }
                            });
                } catch (Exception e) {
                    Log.e(TAG, "Problem while loading media", e);
                }
            });
        }
        dataProvider.requestTrack(track.getId(), "db", null);
    }

    @Override
    public void playStream(String uri) {
    }

    @Override
    public void playFromFile(LocalMedia localMedia) {
    }

    @Override
    public void playRawPlayer(int start) {
    }

    @Override
    public void stopRawPlayer() {
    }

    @Override
    public void pause() {
        try {
            if (mRemoteMediaPlayer != null && mApiClient != null && mApiClient.isConnected()) {
                mRemoteMediaPlayer.pause(mApiClient);
                Cast.CastApi.requestStatus(mApiClient);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        startPauseTime = System.currentTimeMillis();
        changeState(2);
    }

    @Override
    public void resume() {
        try {
            if (mRemoteMediaPlayer != null && mApiClient != null && mApiClient.isConnected()) {
                mRemoteMediaPlayer.play(mApiClient);
                Cast.CastApi.requestStatus(mApiClient);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Example: pause began at 30,000 and resume at 34,000 adds 4,000 to pausedTimeCount and
        // clears the open pause.
        if (startPauseTime != -1) {
            pausedTimeCount += System.currentTimeMillis() - startPauseTime;
            startPauseTime = -1;
        }
        changeState(1);
    }

    @Override
    public void stop() {
        try {
            if (mRemoteMediaPlayer != null && mApiClient != null && mApiClient.isConnected()) {
                mRemoteMediaPlayer.stop(mApiClient);
                Cast.CastApi.requestStatus(mApiClient);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        changeState(8);
        startTime = System.currentTimeMillis();
        pausedTimeCount = 0;
        startPauseTime = startTime;
        seekTime = 0;
    }

    @Override
    public void setVolume(float volume) {
        try {
            // The level goes to the receiver device in the Cast API's 0.0 to 1.0 range; an
            // IOException is only printed.
            Cast.CastApi.setVolume(mApiClient, volume);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPlaybackSpeed(float speed) {
    }

    @Override
    public long getCurrentPosition() {
        if (isFinishUpdates) {
            if (mRemoteMediaPlayer != null) {
                return mRemoteMediaPlayer.getApproximateStreamPosition();
            } else {
                // Elapsed play time in ms, capped at duration. Example: startTime 10,000, now
                // 70,000, pausedTimeCount 5,000, seekTime 2,000, not state 8 or 2: 70,000 - 10,000 -
                // 5,000 + 2,000 = 57,000. While duration is still 0, any positive result comes
                // back as 0.
                long value = System.currentTimeMillis() - startTime - pausedTimeCount + seekTime - (getState() == 8 || getState() == 2 ? (System.currentTimeMillis() - startPauseTime) : 0);
                // In state 2 or 8 the open pause span is removed as well: start 10,000, pause
                // begun at 60,000, now 70,000, no earlier pauses gives 50,000, held until resume.
                return value > duration ? duration : (int) value;
            }
        } else {
            return seekTime;
        }
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public float getPlaybackSpeed() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        // Based on the state set by play, pause and stop calls, not on the receiver's reported
        // state.
        return getState() == 1;
    }

    @Override
    public boolean isFetching() {
        return false;
    }

    @Override
    public boolean isPausing() {
        return getState() == 2;
    }

    @Override
    public void seekTo(long time) {
        seekTime = time;
        isFinishUpdates = false;

        // Removing the pending callback first restarts the one-second window on repeated seeks, so
        // only the last seek ends it.
        remoteSeek.removeCallbacks(delayCheck);
        remoteSeek.postDelayed(delayCheck, 1000L);
        try {
            // The remote seek is sent only while connected; seekTime still shifts the clock
            // position either way.
            if (mRemoteMediaPlayer != null && mApiClient != null && mApiClient.isConnected()) {
                mRemoteMediaPlayer.seek(mApiClient, time);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    public void playUrlTest(String url) {
    }

    @Override
    public void replay() {
        // Goes through seekTo, so the position reads 0 for a second before live updates resume.
        seekTo(0);
    }

    @Override
    public void setStartPosition(long position) {
    }

    @Override
    public void playEpisode(String episodeId) {
    }

    @Override
    public void playEpisode(String episodeId, long startPosition) {
    }

    @Override
    public void deactivate() {
        changeState(0);
        duration = 0;

        startPauseTime = -1;
        pausedTimeCount = 0;

        if (mApiClient != null) {
            // Stops the receiver app and disconnects the client, and then the data receiver is
            // unregistered.
            teardown(false);
        }
        release();
    }

    /**
     * Takes duration only from GetTrackV2 results that ran without error and whose track id
     * matches requestedTrackId. A late result for an earlier track is dropped, and a result with
     * null data leaves duration as it was.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataType = intent.getStringExtra("DataType");
            if ("GetTrackV2".equals(dataType)) {
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                if (result.errorRetrofit == null && !result.webRequestNotExecuted) {
                    if (result.data != null) {
                        // The data of a GetTrackV2 result is read as a Track.
                        Track track = (Track) result.data;
                        if (!track.id.equals(requestedTrackId)) {
                            return;
                        }
                        duration = track.duration;
                    }
                }
            }
        }
    };

    /******************** END "PLAYER" METHODS **********************/
}
