/*
 * Drives audio playback of tracks, podcast episodes, stream URLs and local files through one
 * ExoPlayer built on demand, and keeps it in step with the system: audio focus, phone calls, a
 * Wi-Fi lock, media buttons, lock-screen metadata and the playback notification. A track or
 * episode request stops whatever is loaded. It then posts a main-thread runnable 30 ms later,
 * which either prepares a downloaded copy or, on a worker thread, fetches a stream URL and posts
 * back to the main looper to prepare it. onPlayerStateChanged and onPlayerError turn player events
 * into the integer states passed to changeState, start reports and notifications, and decide
 * whether to move to the next item automatically. curTrackInfo and curEpisodeId hold the item
 * being played, and the play methods clear one when they set the other. init must run before stop,
 * resume or any focus request, because it creates the audio manager and focus listener they use;
 * deactivate undoes init.
 */
package no.rensavo.lib.playback;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.EOFException;
import java.io.File;
import java.net.SocketTimeoutException;
import java.util.Date;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatConfig;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.retrofit.UserAgentInterceptor;
import no.rensavo.lib.api.v2.RequestV2Stream;
import no.rensavo.lib.api.v2.RequestV2StreamPodcast;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.EpisodeStatusInformer;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.Stream;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.playback.notification.NotificationRequestHelperManager;
import no.rensavo.lib.playback.notification.PlaybackNotificationService;
import no.rensavo.lib.utils.AmplitudeEventHelper;
import no.rensavo.lib.utils.FBEventManager;
import no.rensavo.lib.utils.GlideApp;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;

public class PlayerService extends BasePlayerService implements Player.EventListener {
    private static final String TAG = "PlayerService";
    /**
     * Tag passed to createWifiLock in init; it identifies the lock this service acquires and
     * releases.
     */
    private static final String WIFI_LOCK_TAG = "beat_wifi_lock";

    /**
     * System audio service fetched in init and used for focus requests, abandoning focus and
     * legacy media-button registration, so stop, resume and preparePlayer need init to have run
     * first.
     */
    private AudioManager audioManager;

    /**
     * playTrack sets curTrackInfo and clears curEpisodeId, and playEpisode does the reverse. The
     * delayed runnables, the offline checks and resumePlay read whichever one is set at the time
     * they run.
     */
    private String curEpisodeId;
    private TrackInfo curTrackInfo;

    /**
     * Created on demand by get(), and released and nulled by releasePlayer and playFromFile; most
     * query methods treat null as nothing loaded.
     */
    private SimpleExoPlayer player;
    /**
     * The last source built by a play method; the idle branch of onPlayerStateChanged prepares the
     * player with it again when recovering from an error.
     */
    private MediaSource mediaSource;
    /**
     * Set by onPlayerError; the next resume that finds focus granted calls player.prepare() once
     * and clears it before playing.
     */
    private boolean playerNeedsPrepare = false;

    /**
     * Created in createPhoneListener and subscribed to call-state changes in init's main-thread
     * task; deactivate unsubscribes it.
     */
    private PhoneStateListener phoneStateListener;
    /**
     * True only after a ring or off-hook event paused an item that was in state 1; it is cleared
     * only when an idle event resumes, so it can stay set if something else changes the state
     * during the call.
     */
    private boolean resumePlaybackAfterPhoneCall = false;

    /**
     * Created in init but not acquired; acquireWifiLock and releaseWifiLock check isHeld, so
     * repeated calls neither stack nor over-release.
     */
    private WifiManager.WifiLock wifiLock;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    private BeatRemoteControlReceiver headsetReceiver;
    /**
     * Receives the play/pause, next, previous and exit actions of the playback notification;
     * created in init's posted task and unregistered in deactivate.
     */
    private BroadcastReceiver notificationReceiver;

    // track current playback time
    private long startFromTime = 0;
    /**
     * Guards the one-time seek to startFromTime, which is in seconds and multiplied by 1000 before
     * seeking. preparePlayer clears it for each new source, and whichever of preparePlayer or the
     * ready callback applies the offset sets it again.
     */
    private boolean wasSeek = false;

    // track playback speed
    private float playbackSpeed = 1f;

    // track whether we were playing when we lost audio focus
    private boolean wasPlayingOnFocusLoss = false;

    // a way to temporary disable auto switch
    private boolean disSwitchAuto = false;

    // main thread handler
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Taken when a track or episode is requested; the ready callback subtracts it from the current
     * time to log buffering time, e.g. a 2350 ms gap is logged as 2.35 for tracks and as 2350 for
     * episodes.
     */
    Date d1 = new Date();

    /**
     * Makes init run only once per activation; deactivate clears it so a later init repeats every
     * registration.
     */
    private boolean isInitialized = false;

    /**
     * dataProvider comes from the constructor argument; the other collaborators below are fetched
     * from their shared get() instances.
     */
    private DataProvider dataProvider;
    private BeatConfig config;
    private NetworkManager networkManager;
    private LoginManager loginManager;
    private BeatDB beatDB;
    private ReportsManager reportsManager;
    private ProgressesManager progressesManager;
    private StorageManager storageManager;
    private FBEventManager fbEventManager;
    private NotificationRequestHelperManager notificationRequestHelperManager;
    private AmplitudeEventHelper amplitudeEventHelper;

    /**
     * Only stores collaborators; no system service, receiver or player is touched until init and
     * the first play call.
     */
    public PlayerService(PlaybackController pc, DataProvider dp) {
        super(pc);
        dataProvider = dp;
        config = BeatApp.config();
        networkManager = NetworkManager.get();
        loginManager = LoginManager.get();
        beatDB = BeatDB.get();
        reportsManager = ReportsManager.get();
        progressesManager = ProgressesManager.get();
        storageManager = StorageManager.get();
        fbEventManager = FBEventManager.get();
        notificationRequestHelperManager = NotificationRequestHelperManager.get();
        amplitudeEventHelper = AmplitudeEventHelper.get();
    }

    /**
     * Sets up system hooks. The local data receiver and audioManager are ready when init returns,
     * but the focus listener, phone listener, notification receiver, Wi-Fi lock and lock-screen
     * objects come from a task posted to the main looper, so they exist only once that task has
     * run.
     */
    public void init() {
        if (isInitialized) {
            return;
        }

        Logger.i(".playback      ", "init PlayerService");

        // Set before any registration, so a second call made during setup returns early.
        isInitialized = true;

        audioManager = (AudioManager) BeatApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);

        IntentFilter intentFilter = new IntentFilter();
        // dataReceiver handles the player-notification results sent with this action; the
        // playerTrackLoaded broadcast from preparePlayer uses the same action, but its DataType
        // matches neither branch there.
        intentFilter.addAction("no.rensavo.DATA_ARRIVED");

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(BeatApp.getAppContext());
        lbm.registerReceiver(dataReceiver, intentFilter);

        // registering listeners on the main thread
        Handler handler = new Handler(Looper.getMainLooper());
        // The listeners and receivers below are created and registered inside this posted task, on
        // the main thread rather than the caller's.
        handler.post(() -> {
            createAudioFocusListener();
            createPhoneListener();
            createNotificationReceiver();

            TelephonyManager tmgr = (TelephonyManager) BeatApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tmgr != null) {
                // Only call-state changes are delivered; deactivate passes LISTEN_NONE to stop
                // them.
                tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            registerMediaButtonsReceiver();

            // getting wifi lock
            WifiManager wm = (WifiManager) BeatApp.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The lock is created here but not taken; the ready callback and resume acquire it,
            // and pause and stop release it.
            wifiLock = wm.createWifiLock(WIFI_LOCK_TAG);

            // A second handle to the same audio service, used by the RemoteControlClient path
            // below API 21 and in deactivate.
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) BeatApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            }


            // Below API 21 lock-screen controls use a RemoteControlClient whose PendingIntent
            // broadcasts ACTION_MEDIA_BUTTON; from 21 a MediaSessionCompat is created and
            // activated. The null checks stop a repeated init from creating a second one.
            if (Build.VERSION.SDK_INT < 21) {
                if (mRemoteControlClient == null) {
                    Logger.i("PlayerService Lockscreen controls init() API " + Build.VERSION.SDK_INT + " lower then 21");
                    Logger.i("PlayerService Lockscreen controls init() Using RemoteControlClient API.");
                    mRemoteControlClient = new RemoteControlClient(PendingIntent.getBroadcast(BeatApp.getAppContext(), 0, new Intent(Intent.ACTION_MEDIA_BUTTON), 0));
                    mAudioManager.registerRemoteControlClient(mRemoteControlClient);
                }
            } else {
                if (mMediaSession == null) {
                    Logger.i("PlayerService Lockscreen controls init() API " + Build.VERSION.SDK_INT + " greater or equals 21");
                    Logger.i("PlayerService Lockscreen controls init() Using MediaSession API.");
                    mMediaSession = new MediaSessionCompat(BeatApp.getAppContext(), "PlayerServiceMediaSession");
                    mMediaSession.setActive(true);
                }
            }
        });
    }


    /**
     * Plays from the start and starts playback as soon as the player is ready.
     */
    @Override
    public void playTrack(TrackInfo trackInfo) {
        playTrack(trackInfo, 0, true);
    }


    /**
     * pos is in seconds: 90 stores startFromTime 90 and lastPosition 90000 ms, then seeks. Zero or
     * negative values are ignored. The player seek only goes through in states 1 to 3, while the
     * stored offset is also used later by preparePlayer and the ready callback.
     */
    @Override
    public void setStartPosition(long pos) {
         if (pos > 0) {
            startFromTime = pos;
            lastPosition = pos * 1000;
            seekTo(lastPosition);
        }
    }

    @Override
    public void playTrack(TrackInfo trackInfo, long startTime, boolean playWhenReady) {
        // startTime is in seconds and lastPosition in milliseconds, so until the player can report
        // a position, getCurrentPosition returns the requested start, e.g. 30 becomes 30000.
        if (startTime > 0) {
            startFromTime = startTime;
            lastPosition = startTime * 1000;
        } else {
            startFromTime = 0;
            lastPosition = 0;
        }

        // start measuring buffering time
        d1 = new Date();

        Logger.d(".playback      ", "stoped to start to play a new track");
        // Stopping first releases the old player, so the runnable builds a new one through get()
        // with the current playback speed.
        stop();

        if (trackInfo != null) {
            Logger.i(".playback      ", "Start playing track");
            curEpisodeId = null;
            curTrackInfo = trackInfo;

            // Removing a pending run before posting means quick successive calls prepare only the
            // last track. The runnable reads curTrackInfo when it fires, not when it was posted.
            mHandler.removeCallbacks(myRunnableTrack);
            // The flag is stored on the single shared runnable, so the most recent call's value is
            // the one used.
            myRunnableTrack.setPlayWhenReady(playWhenReady);
            mHandler.postDelayed(myRunnableTrack, 30); // 0.03s
        } else {
            Logger.i(".playback      ", "trackInfo is null");
        }
    }

    /**
     * Episodes are prepared to play as soon as ready; unlike tracks there is no start offset or
     * play flag here, and startFromTime keeps its previous value.
     */
    @Override
    public void playEpisode(String episodeId) {
        // start measuring buffering time
        d1 = new Date();
        Logger.i(".playback      ", "Start playing episode");

        Logger.d(".playback      ", "stoped to switch to next episode");
        stop();

        curTrackInfo = null;
        curEpisodeId = episodeId;
        // As with tracks, the actual preparation is deferred 30 ms on the main handler.
        playHandlerEpisode();
    }

    @Override
    public void playEpisode(String episodeId, long offset) {
        // the offset is ignored
        playEpisode(episodeId);
    }

    /**
     * Builds a progressive source directly from the URL and plays it on the shared player. Unlike
     * the track and episode paths, it neither stops the current item nor requests audio focus, and
     * it leaves curTrackInfo and curEpisodeId as they are.
     */
    @Override
    public void playStream(String streamUrl) {

        Uri mp3Uri = Uri.parse(streamUrl);

        // The user agent from UserAgentInterceptor is given to the HTTP data source for media
        // requests.
        String userAgent = UserAgentInterceptor.getUserAgent();
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(BeatApp.getAppContext(), userAgent);
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .setExtractorsFactory(extractorsFactory)
                .createMediaSource(mp3Uri);

        get().prepare(mediaSource);
        get().setPlayWhenReady(true);
    }

    /**
     * The speed is stored even with no player, and get() applies it when it builds one, so it
     * carries over to later items. Pitch stays at 1, e.g. 1.5 plays half again as fast at
     * unchanged pitch.
     */
    @Override
    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        if (player != null) {
            PlaybackParameters pp = new PlaybackParameters(speed, 1f);
            player.setPlaybackParameters(pp);
        }
    }

    @Override
    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    /**
     * Does nothing without a player. Otherwise it pauses reporting and progress, stops playback
     * while keeping the loaded media, releases the Wi-Fi lock and moves to state 2, from which
     * resume continues rather than restarts.
     */
    @Override
    public void pause() {
        if (player != null) {
            reportsManager.pauseReport();
            progressesManager.pauseProgress();

            player.setPlayWhenReady(false);

            releaseWifiLock();

            changeState(2);
            Logger.i(".playback      ", "PlayerService.pause");
        }
    }

    /**
     * Three outcomes. It refuses when the item must be streamed and streaming is not allowed now.
     * It restarts the item from the start when there is no player or the state is 0, 6, 7 or 8,
     * the values set by deactivate, the stream-failure paths and stop. Otherwise it requests focus
     * and continues the loaded media.
     */
    @Override
    public void resume() {
        Logger.i(".playback      ", "PlayerService.resume");

        if (playbackController.getCurrentTrackInfo() != null) {
            // if we stream and there is no WiFi
            boolean toCache = TrackStatusInformer.getStatus(playbackController.getCurrentTrackInfo().id) != TrackStatusInformer.DOWNLOADED;
            if (!networkManager.canStreamOverMobile(toCache) && toCache) {
                return;
            }
        } else if (ValidationUtils.present(playbackController.getEpisodeId())) {
            // if we stream and there is no WiFi
            boolean toCache = EpisodeStatusInformer.getStatus(playbackController.getEpisodeId()) != EpisodeStatusInformer.DOWNLOADED;
            if (!networkManager.canStreamOverMobile(toCache) && toCache) {
                return;
            }
        }

        // Without a player the item goes through the normal play path from position 0; the earlier
        // position is not passed on.
        if (player == null) {
            if (playbackController.getCurrentTrackInfo() != null) {
                playTrack(playbackController.getCurrentTrackInfo());
            } else if (ValidationUtils.present(playbackController.getEpisodeId())) {
                playEpisode(playbackController.getEpisodeId());
            }
            return;
        }

        if (getState() == 0 || getState() == 6 || getState() == 7 || getState() == 8) {
            if (playbackController.getCurrentTrackInfo() != null) {
                playTrack(playbackController.getCurrentTrackInfo());
            } else if (ValidationUtils.present(playbackController.getEpisodeId())) {
                playEpisode(playbackController.getEpisodeId());
            }
        } else {
            // Off the main thread a denied request can block here for about 3 s before retrying. A
            // final denial leaves the state and player untouched.
            int res = requestAudioFocus();

            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Logger.i(".playback      ", "Resume: got audio focus, start playing...");

                RuntimeLogger.add("Resume: got audio focus, start playing...", false);

                // On API 21 and above this rebuilds the session's playback state and callback;
                // below it, the button receiver is registered again after a focus loss
                // unregistered it.
                registerMediaButtonsReceiver();

                reportsManager.resumeReport();
                progressesManager.resumeProgress();

                if (player != null) {
                    // Set by onPlayerError; the player is prepared again once before playback is
                    // re-enabled.
                    if (playerNeedsPrepare) {
                        playerNeedsPrepare = false;
                        player.prepare();
                    }

                    player.setPlayWhenReady(true);
                }

                acquireWifiLock();

                // State 1 is the value isPlaying checks.
                changeState(1);

            } else {
                Logger.i(".playback      ", "Resume: request audio focus failed");
                RuntimeLogger.add("Resume: request audio focus failed", true);
            }
        }
    }

    /**
     * Focus, reports and progress are handled even with no player, but the Wi-Fi lock release,
     * player release and state 8 happen only when a player existed.
     */
    @Override
    public void stop() {
        audioManager.abandonAudioFocus(audioFocusListener);

        Logger.i(".playback      ", "PlayerService.stop");

        // we should not report stop in case of episode started
        if (!ValidationUtils.present(playbackController.getEpisodeId())) {
            reportsManager.stopReport(true, true, loginManager.isAuthenticated(), loginManager.isVisitor());
        }

        progressesManager.stopProgress();

        // The lock is released before the player so it does not outlive playback.
        if (player != null) {
            releaseWifiLock();
            releasePlayer();

            changeState(8);
        }
    }

    /**
     * vol scales the music stream's maximum index and is truncated: 0.5 with a maximum of 15 gives
     * index 7. This changes the device's music volume, not the player's, and the flags value 0
     * shows no volume UI.
     */
    @Override
    public void setVolume(float vol) {
        AudioManager audioManager = (AudioManager) BeatApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * vol), 0);
    }

    /**
     * Returns 0 without a player, otherwise ExoPlayer's buffered percentage.
     */
    @Override
    public int getBufferPercentage() {
        if (player == null) {
            return 0;
        }
        return player.getBufferedPercentage();
    }

    /**
     * Milliseconds. Seeded from start offsets and refreshed each time getCurrentPosition reads the
     * player, so callers get the last known position while no player is loaded or the state is
     * outside 1 to 3.
     */
    private long lastPosition = 0L;

    /**
     * returns current position in milliseconds
     */
    @Override
    public long getCurrentPosition() {
        // The player is read in states 1, 2 and 3, or whenever the controller has a local file.
        // Otherwise the cached value is returned; after stop, that is the last position read
        // before the player was released.
        if (player != null && (getState() == 1 || getState() == 2 ||
                getState() == 3 || playbackController.getLocalFile() != null)) {
            lastPosition = player.getCurrentPosition();
            return player.getCurrentPosition();
        } else {
            return lastPosition;
        }
    }

    @Override
    public long getDuration() {
        // Same gate as getCurrentPosition, but it returns 0 outside it rather than a cached value.
        if (player != null && (getState() == 1 || getState() == 2 ||
                getState() == 3 || playbackController.getLocalFile() != null)) {
            return player.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Only state 1 with a loaded player counts as playing.
     */
    @Override
    public boolean isPlaying() {
        return player != null && this.getState() == 1;
    }

    /**
     * True for any state other than 1 while a player exists, including buffering in state 3.
     */
    @Override
    public boolean isPausing() {
        return player != null && this.getState() != 1;
    }

    /**
     * State 3 is set by the buffering branch of onPlayerStateChanged.
     */
    @Override
    public boolean isFetching() {
        return player != null && this.getState() == 3;
    }

    /**
     * ms is in milliseconds, and the progress tracker gets whole seconds, e.g. 95500 becomes 95.
     * The tracker is updated even when the player itself does not seek.
     */
    @Override
    public void seekTo(long ms) {
        if (progressesManager.isRunning()) {
            progressesManager.seekProgress(ms / 1000);
        }

        Logger.i(".playback      ", "SeekFrom: " + (getCurrentPosition() / 1000) + " -> SeekTo: " + (ms / 1000));
        // The player seeks only in states 1, 2 or 3, so a seek issued before the player reaches
        // those states does not reach it and relies on startFromTime being applied later.
        if (player != null && (getState() == 1 || getState() == 2 || getState() == 3)) {
            Logger.i("Duration: " + (getDuration() / 1000));
            player.seekTo(ms);

        }
    }

    /**
     * Subject to the same state gate as seekTo, so it has no effect on the player after stop or
     * before playback starts.
     */
    @Override
    public void replay() {
        seekTo(0);
        Logger.i(".playback      ", "PlayerService.replay");
    }

    /**
     * Called from init's main-thread task. Each action is passed to playbackController, not to
     * this service's own methods, and some also record an fbEventManager event tagged
     * "notification".
     */
    private void createNotificationReceiver() {
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RuntimeLogger.add("Event from playback notification, " + intent.getAction() + " flavor: " + intent.getStringExtra("flavor"), false);
                // Broadcasts whose flavor extra fails config.checkFlavor are dropped before any
                // action is taken.
                if (!config.checkFlavor(intent.getStringExtra("flavor"))) {
                    return;
                }
                switch (intent.getAction()) {
                    case "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_EXIT":
                        Logger.i(".playback      ", "PlaybackNotificationService.ACTION_EXIT");
                        Logger.d(".playback      ", "stoped from notification exit");
                        playbackController.stop();
                        cancelNotification();
                        break;
                    case "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_PLAYPAUSE":
                        // actionExtra tells whether the notification asked for pause or play; any
                        // other value does nothing.
                        switch (intent.getIntExtra("actionExtra", 0)) {
                            case PlaybackNotificationService.EXTRA_PAUSE:
                                Logger.i(".playback      ", "PlaybackNotificationService.EXTRA_PAUSE");
                                playbackController.pause();
                                // Pause records the user's wish after pausing, while play records
                                // it before resuming.
                                playbackController.setPlayWhenReadyFromUser(false);
                                fbEventManager.pauseAudio("notification");
                                break;
                            case PlaybackNotificationService.EXTRA_PLAY:
                                Logger.i(".playback      ", "PlaybackNotificationService.EXTRA_PLAY");

                                playbackController.setPlayWhenReadyFromUser(true);
                                playbackController.resume();
                                fbEventManager.playAudio("notification");
                                playbackController.getCurrentStreamContext();
                                break;
                        }
                        break;
                    case "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_PREV":
                        Logger.i(".playback      ", "PlaybackNotificationService.ACTION_PREV");
                        playbackController.prev();
                        break;
                    case "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_NEXT":
                        Logger.i(".playback      ", "PlaybackNotificationService.ACTION_NEXT");
                        playbackController.next();
                        fbEventManager.switchToNext("notification");
                        break;
                    default:
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter("no.rensavo.apps.android.PLAYBACK_NOTIFICATION_PLAYPAUSE");
        filter.addAction("no.rensavo.apps.android.PLAYBACK_NOTIFICATION_NEXT");
        filter.addAction("no.rensavo.apps.android.PLAYBACK_NOTIFICATION_PREV");
        filter.addAction("no.rensavo.apps.android.PLAYBACK_NOTIFICATION_EXIT");
        // Registered with the application context, so deactivate unregisters it from the same
        // context; the filter admits only the four actions handled above.
        BeatApp.getAppContext().registerReceiver(notificationReceiver, filter);

        RuntimeLogger.add("Notification receiver registered", false);
    }

    /**
     * Separate player for raw resources; playRawPlayer stops and replaces any existing one, and
     * stopRawPlayer stops and clears it.
     */
    private RawFilePlayer rawFilePlayer;

    /**
     * @param id      Id of the track or episode.
     * @param url     URL of stream, null for offline
     * @param isTrack used to know whenever its a track or an episode
     */
    private void preparePlayer(String id, String url, boolean isTrack, boolean isActuallyPlay, boolean isOffline) {
        // Audio focus is requested first, which can block for up to 3 s off the main thread. When focus is denied
        // nothing is prepared, but the playerTrackLoaded broadcast below is still sent.
        int res = requestAudioFocus();
        // Cleared for each preparation so the start offset can be applied once to the new source.
        wasSeek = false;
        if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // verify id, just in case
            if (id == null) {
                // a URL test has no id to verify
            } else if (isTrack) {
                // The controller's current track may have changed while the stream URL was
                // fetched. In that case nothing is prepared from this URL and the controller is
                // asked to play its own current track.
                if (!id.equals(playbackController.getCurrentTrackInfoId())) {
                    Logger.e(".playback      ", "Inconsistency detected. Try to play right track");
                    playbackController.doPlayTrackContainer(isActuallyPlay);
                    return;
                }
            } else {
                // Same check for episodes: a mismatch asks the controller to play its episode
                // again instead of the stale one.
                if (!id.equals(playbackController.getEpisodeId())) {
                    Logger.e(".playback      ", "Inconsistency detected. Try to play right episode");
                    playbackController.playEpisode(playbackController.getEpisodeId());
                    return;
                }
            }


            Uri mp3Uri;

            String src = url;
            // Offline items ignore url and use the stored file path for the id; streamed items
            // keep the given url.
            if (isOffline && isTrack) {
                src = storageManager.getOfflineTrackPath(id);
            }

            if (isOffline && !isTrack) {
                src = storageManager.getOfflineEpisodePath(id);
            }

            mp3Uri = Uri.parse(src);

            String userAgent = UserAgentInterceptor.getUserAgent();

            DataSource.Factory dataSourceFactory;
            // OfflineDataSourceFactory receives the id, the item type and the storage manager;
            // streamed items use a default factory carrying the user agent.
            if (isOffline) {
                dataSourceFactory = new OfflineDataSourceFactory(id, isTrack, storageManager);
            } else {
                dataSourceFactory = new DefaultDataSourceFactory(BeatApp.getAppContext(), userAgent);
            }
            // mp3 extractor flags: constant bitrate seeking and no ID3 metadata
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory().setMp3ExtractorFlags(3);

            // get() creates the player here if stop released it. It is paused before prepare, and
            // playback is enabled only after the optional start seek.
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(mp3Uri);

            get().setPlayWhenReady(false);

            get().prepare(mediaSource);

            // The offset is in seconds, e.g. 75 seeks to 75000 ms. Setting wasSeek stops the ready
            // callback from applying it again.
            if (startFromTime > 0 && !wasSeek) {
                seekTo(startFromTime * 1000);
                wasSeek = true;
            }
            get().setPlayWhenReady(isActuallyPlay);
        } else {
            Logger.i(".playback      ", "Resume: request audio focus failed");
            RuntimeLogger.add("Resume: request audio focus failed", true);
        }

        // Sent whether or not focus was granted. It carries curTrackInfo, which playEpisode has
        // nulled for episodes.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(BeatApp.getAppContext());
        Intent intent = new Intent("no.rensavo.DATA_ARRIVED");
        intent.putExtra("DataType", "playerTrackLoaded");
        intent.putExtra("V2ApiResult", curTrackInfo);
        lbm.sendBroadcast(intent);
    }

    /**
     * Builds the player on first use with this service as its listener and the stored playback
     * speed. Later calls return the same instance until releasePlayer or playFromFile nulls the
     * field.
     */
    private SimpleExoPlayer get() {
        if (player == null) {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(BeatApp.getAppContext());
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            player = new SimpleExoPlayer.Builder(BeatApp.getAppContext(), renderersFactory).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
            player.addListener(this);
            PlaybackParameters pp = new PlaybackParameters(playbackSpeed, 1f);
            player.setPlaybackParameters(pp);
        }
        return player;
    }

    @Override
    public void playUrlTest(String url) {
        preparePlayer(null, url, true, true, false);
    }

    /**
     * Discards any existing player without going through stop, builds a new one with get(), and
     * opens the file source before preparing. No audio focus is requested here; the ready
     * callback's local-file branch takes the Wi-Fi lock and sets the state.
     */
    @Override
    public void playFromFile(LocalMedia local) {
        Uri uri = Uri.fromFile(new File(local.path));
        if (player != null) {
            player.release();
            player = null;
        }

        DataSource.Factory dataSourceFactory;

        get();
        DataSpec dataSpec = new DataSpec(uri);
        FileDataSource fileDataSource = new FileDataSource();
        try {
            // The source is opened here rather than by the player. A failed open is printed and nothing is prepared.
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
            return;
        }
        // The factory returns the single source opened above each time it is called.
        dataSourceFactory = () -> fileDataSource;
        // The URI comes from the opened source rather than from uri directly.
        mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(fileDataSource.getUri());


        player.prepare(mediaSource);
        player.setPlayWhenReady(true);
    }

    /**
     * Stops, releases and nulls the player; it does not change the service state, which stop does
     * afterwards.
     */
    public void releasePlayer() {
        if (player != null) {
            Logger.d(".playback      ", "stoped from release player");
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Replays the current track or episode from the current position after a player error
     */
    private void resumePlay() {
        // The position is read before playTrack calls stop and releases the player, then passed in
        // seconds, e.g. 83400 ms restarts a track at 83.
        if (ValidationUtils.present(curTrackInfo)) {
            playTrack(curTrackInfo, getCurrentPosition() / 1000, true);
        } else if (ValidationUtils.present(curEpisodeId)) {
            playEpisode(curEpisodeId, (long) getCurrentPosition() / 1000);
        }
    }

    /**
     * Deferred work for playTrack, run on the main handler. A downloaded track is prepared at
     * once. Otherwise a new thread checks whether streaming is allowed and fetches the stream
     * object. Its outcomes are posted back to the main looper after 30 ms, except the 404 branch,
     * which changes state directly inside the callback.
     */
    private class MyRunnableTrack implements Runnable {

        /**
         * Set by playTrack before each post and read when run() fires, so a later playTrack
         * overrides one still pending.
         */
        private boolean playWhenReady;

        @Override
        public void run() {
            if (!ValidationUtils.present(curTrackInfo)) {
                Logger.e(".playback      ", "track info is null");
                return;
            }

            // True only when both the download status and the stored file agree.
            if (checkForOfflineTrack()) {
                Logger.i(".playback      ", "Actual start to play offline file");

                preparePlayer(curTrackInfo.getId(), null, true, playWhenReady, true);
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        // When streaming is not allowed, no request is made and no state changes;
                        // the track does not start.
                        if (networkManager.canStreamOverMobile(true)) {
                            new RequestV2Stream(curTrackInfo.getId(), false).exec((result, error) -> {
                                // Success needs a stream object with a non-empty url; anything
                                // else falls through to the status checks below.
                                if (result.data != null && ValidationUtils.present(((Stream) result.data).url)) {
                                    if (!ValidationUtils.present(result.data)) {
                                        Logger.e("RequestV2Stream: data is null");
                                    }

                                    // just to be sure, let's reload subs
                                    if (LoginManager.getSubs().size() == 0) {
                                        loginManager.requestForListOfSubscriptions(null);
                                    }

                                    // playEpisode can clear curTrackInfo during the request and
                                    // the 30 ms delay, so it is checked again and read fresh when
                                    // the post runs.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        if (curTrackInfo != null) {
                                            preparePlayer(curTrackInfo.getId(), ((Stream) result.data).url, true, playWhenReady, false);
                                        }
                                    }, 30);
                                } else if (result.status == 403) {
                                    loginManager.requestForListOfSubscriptions(null);

                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        if (config.checkFlavor("vibe")) {
                                            loginManager.openSubsActivity();
                                        } else if (config.checkFlavor("gp", "splash")) {
                                            if (loginManager.isVisitor()) {
                                                dataProvider.displayOptions();
                                            }
                                            else {
                                                loginManager.openSubsActivity();
                                            }
                                        }
                                    }, 30);
                                } else if (result.status == 404) {
                                    Logger.e("PlayerService", "Failed to retrieve stream object for release due to 404");
                                    lastErrorMessage = BeatApp.getAppContext().getString(no.rensavo.apps.android.R.string.something_went_wrong);
                                    changeState(5);
                                    disSwitchAuto = true;
                                } else {
                                    // no stream object received, update the state depending on connectivity
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        // If canStreamOverMobile(false) still allows streaming, no
                                        // state is set. Otherwise a connected device gets state 6,
                                        // and a disconnected one gets the network error message,
                                        // disSwitchAuto and state 7.
                                        if (!networkManager.canStreamOverMobile(false)) {
                                            if (networkManager.connected()) {
                                                changeState(6);
                                            } else {
                                                lastErrorMessage = BeatApp.getAppContext().getString(no.rensavo.apps.android.R.string.messageNetworkErrorPlayer);
                                                disSwitchAuto = true;
                                                changeState(7);
                                            }
                                        }
                                    }, 30);
                                }
                            });
                        }
                    }
                }.start();
            }
        }

        /**
         * Must be called before the runnable is posted, as playTrack does.
         */
        public void setPlayWhenReady(boolean playWhenReady) {
            this.playWhenReady = playWhenReady;
        }
    }

    /**
     * One shared instance, so mHandler.removeCallbacks in playTrack can cancel a post that is
     * still pending.
     */
    private MyRunnableTrack myRunnableTrack = new MyRunnableTrack();

    /**
     * Episode counterpart of MyRunnableTrack. It plays as soon as ready and opens the subscription
     * screen only for a 403 whose error text is one of two exact messages. Every other failure,
     * including other 403s and any 404, goes to the connectivity-based state change.
     */
    private Runnable myRunnableEpisode = new Runnable() {
        @Override
        public void run() {
            if (!ValidationUtils.present(curEpisodeId)) {
                return;
            }

            // As with tracks, the download status and the stored file must both agree before the
            // stored copy is used.
            if (checkForOfflineEpisode()) {
                preparePlayer(curEpisodeId, null, false, true, true);
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        if (networkManager.canStreamOverMobile(true)) {
                            new RequestV2StreamPodcast(curEpisodeId, false).exec(( (result, error) -> {
                                if (result.data != null && ValidationUtils.present(((Stream) result.data).url)) {
                                    if (!ValidationUtils.present(result.data)) {
                                        Logger.e("RequestV2StreamPreview: data is null");
                                    }

                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        if (curEpisodeId != null) {
                                            preparePlayer(curEpisodeId, ((Stream) result.data).url, false, true, false);
                                        }
                                    }, 30);

                                } else if (result.status == 403 && (
                                        result.errorRetrofit.equals("User has no valid subscription") ||
                                        result.errorRetrofit.equals("Subscription required"))) {
                                    // Only the subscription screen is opened here; no state or
                                    // error message is set.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        loginManager.openSubsActivity();
                                    }, 30);
                                } else {
                                    // no stream object received, update the state depending on connectivity
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        if (!networkManager.canStreamOverMobile(false)) {
                                            if (networkManager.connected()) {
                                                changeState(6);
                                            } else {
                                                lastErrorMessage = BeatApp.getAppContext().getString(no.rensavo.apps.android.R.string.messageNetworkErrorPlayer);
                                                disSwitchAuto = true;
                                                changeState(7);
                                            }
                                        }
                                    }, 30);
                                }
                            }));
                        }
                    }
                }.start();
            }
        }
    };

    /**
     * Cancels a pending episode run and posts it again, so only the latest request within 30 ms is
     * prepared.
     */
    private void playHandlerEpisode() {
        mHandler.removeCallbacks(myRunnableEpisode);
        mHandler.postDelayed(myRunnableEpisode, 30);
    }

    /**
     * Maps ExoPlayer state changes to the service states.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        String stateString = "playWhenReady=" + playWhenReady + ", playbackState=";
        // A buffering report in the last 2 s while in state 1 is handled as the end. With duration
        // 180000 and position 178500, 178500 > 178000, so the event is treated as STATE_ENDED.
        if (playbackState == Player.STATE_BUFFERING && getCurrentPosition() > getDuration() - 2000 && getState() == 1) {
            playbackState = Player.STATE_ENDED;
            Logger.i("PlayerService", "stateChanged [, " + playWhenReady + ", " + getPlayerServiceStateString(Player.STATE_ENDED) + "]");
            Logger.i(".playback      ", "stateChanged [, " + playWhenReady + ", " + getPlayerServiceStateString(Player.STATE_ENDED) + "]");
        }

        switch (playbackState) {
            case Player.STATE_BUFFERING:
                // If player had reached its end it could report the state as buffering while it could actually end it's playback.
                if(getState() != 2) {
                    // State 2 is kept, so a paused item that rebuffers still shows as paused.
                    changeState(3);
                }
                Logger.i(".playback      ", stateString + "buffering");
                break;
            case Player.STATE_READY:
                Logger.i(".playback      ", stateString + "ready");

                Logger.i(".playback      ", "Init: got audio focus, start playing...");

                RuntimeLogger.add("Init: got audio focus, start playing...", false);

                // Reaching ready clears the last error text and re-enables automatic switching.
                lastErrorMessage = "";
                disSwitchAuto = false;


                // The branches are tried in order: local file, then controller track, then
                // controller episode, then URL test. Only the first match runs, and each sets
                // state 1 or 2 from the player's playWhenReady.
                if (playbackController.getLocalFile() != null) {
                    Logger.i(".playback      ", "playbackController.getLocalFile() != null");
                    dataProvider.sendPlaybackControllerLocalChanged(playbackController.getLocalFile());

                    acquireWifiLock();


                    if (player.getPlayWhenReady()) {
                        changeState(1);
                    } else {
                        changeState(2);
                    }

                } else if (playbackController.getCurrentTrackInfo() != null) {
                    registerMediaButtonsReceiver();

                    Logger.i(".playback      ", "registerMediaButtonsReceiver");

                    boolean offlineTrack = TrackStatusInformer.getStatus(playbackController.getCurrentTrackInfoId()) == TrackStatusInformer.DOWNLOADED;

                    // Track reports and the recently played refresh are skipped while the
                    // controller also holds an episode id.
                    if (!ValidationUtils.present(playbackController.getEpisodeId())) {
                        // tracking received track for recently played section
                        reportsManager.startReport(curTrackInfo, offlineTrack, loginManager.isAuthenticated(), loginManager.isVisitor());
                        dataProvider.requestRecentlyPlayedTracks();
                    }

                    Logger.i(".playback      ", "startReport trackId " + curTrackInfo + ", offline = " + offlineTrack);

                    acquireWifiLock();


                    if (player.getPlayWhenReady()) {
                        changeState(1);
                        // Buffering time here is in seconds; the episode and URL-test branches log
                        // raw milliseconds.
                        double diff = new Date().getTime() - d1.getTime();
                        Logger.i(".playback      ", "Exo. Actually start playing. Buffering time: " + (diff / 1000.));
                    } else {
                        changeState(2);
                    }

                    // The purchase lookup is only used for the log line; it does not change
                    // playback.
                    if (curTrackInfo != null && curTrackInfo.getStreamContext() != null) {
                        boolean purchased = false;
                        if (curTrackInfo.getStreamContext().getEntityType() == StreamContext.EntityType.ALBUM) {
                            purchased = beatDB.isBookPurchased(curTrackInfo.getStreamContext().getEntityId());
                        }
                        Logger.i(".playback      ", "isPurchased book: " + (purchased ? " yes " : " no "));
                    }
                } else if (ValidationUtils.present(playbackController.getEpisodeId())) {
                    registerMediaButtonsReceiver();

                    Logger.i(".playback      ", "registerMediaButtonsReceiver");

                    boolean offlineEpisode = EpisodeStatusInformer.getStatus(playbackController.getEpisodeId()) == EpisodeStatusInformer.DOWNLOADED;

                    Logger.i(".playback      ", "startReport episodeId " + playbackController.getEpisodeId() + ", offline = " + offlineEpisode);

                    acquireWifiLock();

                    if (player.getPlayWhenReady()) {
                        changeState(1);
                    } else {
                        changeState(2);
                    }

                    // Setting wasSeek here means the offset seek below does not run for episodes;
                    // only preparePlayer's earlier seek applies to them.
                    wasSeek = true;

                    Logger.i(".playback      ", "Exo. Actually start playing. Buffering time: " + (new Date().getTime() - d1.getTime()));
                } else if (ValidationUtils.present(playbackController.getUrlTest())) {
                    registerMediaButtonsReceiver();

                    Logger.i(".playback      ", "registerMediaButtonsReceiver");

                    acquireWifiLock();

                    if (player.getPlayWhenReady()) {
                        changeState(1);
                    } else {
                        changeState(2);
                    }

                    wasSeek = true;

                    Logger.i(".playback      ", "Exo. Actually start playing. Buffering time: " + (new Date().getTime() - d1.getTime()));
                }

                // While the controller has a program, the media session is released on ready;
                // onMediaButtonEvent also ignores buttons in that case.
                if (playbackController.getProgram() != null) {
                    if (mMediaSession != null) {
                        mMediaSession.release();
                    }
                }

                // Applies the start offset if this preparation has not already done so, e.g.
                // startFromTime 42 seeks to 42000 ms.
                if (startFromTime > 0 && !wasSeek) {
                    seekTo(startFromTime * 1000);
                    wasSeek = true;
                }

                requestNotify();
                break;
            case Player.STATE_ENDED:
                Logger.i("PlayerService", "STATE_TRACK_COMPLETED event fired");

                // The controller is stopped first. Then, unless an error path set disSwitchAuto,
                // it moves to the next item. The flag is cleared either way, so it suppresses only
                // one ended event.
                playbackController.stop();

                if (!disSwitchAuto) {
                    playbackController.automaticSwitchToNext();
                    Logger.i(".playback      ", "automaticSwitchToNext");
                }

                Logger.i(".playback      ", "disSwitchAuto switched to false");
                disSwitchAuto = false;

                stateString += "ended";

                requestNotify();

                Logger.i(".playback      ", stateString);
                break;

            case Player.STATE_IDLE:
                // ExoPlayer's IDLE state
                Logger.i(".playback      ", stateString + "idle");
                // State 9 records the player's idle state; getPreviousState still holds the value
                // before it.
                changeState(9);

                Log.d("changeState", "previousState " + getPreviousStateString()
                        + " internet can sync " + networkManager.canSync());

                // Recovery after an error: if the user wants playback and the previous state was
                // 5, the one onPlayerError and the 404 path set, the last source is prepared
                // again. startFromTime becomes the last known position in seconds, and wasSeek is
                // cleared so the ready callback can seek there.
                if (playWhenReadyFromUser && getPreviousState() == 5) {
                    Log.d("changeState", "lets prepare");
                    wasSeek = false;
                    startFromTime = getCurrentPosition() > 0 ? getCurrentPosition() / 1000 : startFromTime;

                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                }

                requestNotify();
                break;
            default:
                Logger.i(".playback      ", stateString + "unknown");
                break;
        }

    }

    /**
     * Handles only causes this service recognises; every path ends by flagging the player for
     * re-preparation, stopping progress tracking and pausing the report.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Logger.i("PlayerService", "onPlayerError");

        // Response-code failures are handled only for the "djf" and "splash" flavors, and the
        // status is found by searching the exception message for the code text. 429, 410 and 403
        // each disable auto switching and restart the item from its position, while 404 shows an
        // error in state 5.
        if (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException && config.checkFlavor("djf", "splash")) {
            Logger.e(TAG, "HttpDataSource.InvalidResponseCodeException: " + error.getCause().getMessage());

            if (error.getCause().getMessage().contains("429")) {
                disSwitchAuto = true;
                resumePlay();
            }

            if (error.getCause().getMessage().contains("410")) {
                disSwitchAuto = true;
                resumePlay();
            }

            if (error.getCause().getMessage().contains("403")) {
                disSwitchAuto = true;
                resumePlay();
            }

            if (error.getCause().getMessage().contains("404")) {
                Logger.e(TAG, error.getCause().getClass().getSimpleName() + ": " + error.getCause().getMessage());
                lastErrorMessage = BeatApp.getAppContext().getString(no.rensavo.apps.android.R.string.something_went_wrong);
                changeState(5);
                disSwitchAuto = true;
            }
        } else if ((error.getCause() instanceof HttpDataSource.HttpDataSourceException || error.getCause() instanceof SocketTimeoutException) && config.checkFlavor("djf")) {
            Logger.e(TAG, error.getCause().getClass().getSimpleName() + ": " + error.getCause().getMessage());
            lastErrorMessage = BeatApp.getAppContext().getString(no.rensavo.apps.android.R.string.messageNetworkErrorPlayer);
            changeState(5);
            disSwitchAuto = true;

            if (!networkManager.canStreamOverMobile(false)) {
                // relaunch the audio from the offline copy if there is one
                if (checkForOfflineTrack() || checkForOfflineEpisode()) {
                    resumePlay();
                }
            }
        }
        else if (error.getCause() instanceof EOFException && (checkForOfflineTrack() || checkForOfflineEpisode())) {
            Logger.e(TAG, error.getCause().getClass().getSimpleName() + ": " + error.getCause().getMessage());

            changeState(5);
            disSwitchAuto = true;
            resumePlay();

        } else {
            // Any other cause is only logged here.
            Logger.e(TAG, error.getCause().getMessage());
        }

        // mark the player for re-preparation on the next resume
        playerNeedsPrepare = true;

        // we received error message, so stream finished
        progressesManager.stopProgress();
        // Progress tracking is stopped, while the report is only paused.
        reportsManager.pauseReport();
    }

    /**
     * Needs a current track whose download status and stored file both agree.
     */
    private boolean checkForOfflineTrack() {
        return curTrackInfo != null &&
                TrackStatusInformer.getStatus(curTrackInfo.getId()) == TrackStatusInformer.DOWNLOADED &&
                storageManager.isTrackDownloaded(curTrackInfo.getId());
    }

    /**
     * Same rule for the current episode, with an empty id counting as absent.
     */
    private boolean checkForOfflineEpisode() {
        return ValidationUtils.present(curEpisodeId) &&
                EpisodeStatusInformer.getStatus(curEpisodeId) == EpisodeStatusInformer.DOWNLOADED &&
                storageManager.isEpisodeDownloaded(curEpisodeId);
    }

    /**
     * The controller's episode id wins; otherwise the notification is requested for the
     * controller's current track id.
     */
    private void requestNotify() {
        if (ValidationUtils.present(playbackController.getEpisodeId())) {
            notificationRequestHelperManager.requestNotifyEpisode(playbackController.getEpisodeId());
        } else {
            notificationRequestHelperManager.requestNotifyTrack(playbackController.getCurrentTrackInfoId());
        }
    }

    public void cancelNotification() {
        notificationRequestHelperManager.cancel();
    }

    /**
     * Loading and playing changes need no handling; state is driven by onPlayerStateChanged.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {

    }


    /**
     * Registers media button handling: a legacy receiver below API 21, the media session otherwise
     */
    private void registerMediaButtonsReceiver() {
        // for Android versions before 5.0 Lollipop
        if (Build.VERSION.SDK_INT < 21) {
            // The component names BeatRemoteControlReceiver in this package as the target for
            // media-button events.
            ComponentName remote = new ComponentName(
                    BeatApp.getAppContext().getPackageName(),
                    BeatRemoteControlReceiver.class.getName());
            audioManager.registerMediaButtonEventReceiver(remote);
            Logger.i(".playback      ", "Media button receiver registered");
            RuntimeLogger.add("Media button receiver registered", false);
        } else {
            // On API 21 and above, registering means refreshing the session's playback state and
            // callback.
            updateMediaSession();
        }
    }

    /**
     * Acts only below API 21; on newer versions the session keeps its callback after a focus loss.
     */
    private void unregisterHeadsetReceiver() {
        // for Android versions before 5.0 Lollipop
        if (Build.VERSION.SDK_INT < 21) {
            ComponentName remote = new ComponentName(
                    BeatApp.getAppContext().getPackageName(),
                    BeatRemoteControlReceiver.class.getName());
            audioManager.unregisterMediaButtonEventReceiver(remote);
            Logger.i(".playback      ", "Media button receiver unregistered");

            RuntimeLogger.add("Media button receiver unregistered", false);
        }
    }

    /**
     * Both ringing and off-hook pause an item in state 1 and remember it. The idle state resumes
     * only if that was remembered and the state is still 2, then clears the flag.
     */
    public void createPhoneListener() {
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (getState() == 1) {
                        pause();
                        resumePlaybackAfterPhoneCall = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    // If the state is no longer 2 when the call ends, e.g. after stop, nothing
                    // resumes and the flag stays set.
                    if (resumePlaybackAfterPhoneCall && getState() == 2) {
                        resume();
                        resumePlaybackAfterPhoneCall = false;
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (getState() == 1) {
                        pause();
                        resumePlaybackAfterPhoneCall = true;
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }

        };
    }

    /**
     * A transient loss remembers whether the item was playing (state 1) or buffering (state 3),
     * while a permanent loss only pauses. Either gain resumes only what was remembered and
     * re-registers media buttons. Other focus changes, such as a ducking loss, have no case and
     * are ignored.
     */
    public void createAudioFocusListener() {

        audioFocusListener = focusChange -> {
            // AudioManager gain values are positive and loss values negative, so the sign picks
            // the label.
            String focusMsg = String.format("Audio focus change status=%1$s (%2$s)", focusChange, focusChange > 0 ? "gain" : "loss");
            Logger.i(".playback      ", focusMsg);
            RuntimeLogger.add(focusMsg, false);

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    int state = getState();
                    if (state == 1 || state == 3) {
                        wasPlayingOnFocusLoss = true;
                    }
                    unregisterHeadsetReceiver();
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    unregisterHeadsetReceiver();
                    pause();
                    break;
                // GAIN falls through to GAIN_TRANSIENT, so both are handled the same way.
                case AudioManager.AUDIOFOCUS_GAIN:

                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    if (wasPlayingOnFocusLoss) {
                        resume();
                        wasPlayingOnFocusLoss = false;
                    }
                    registerMediaButtonsReceiver();
                    break;
            }
        };
    }

    /**
     * Lock-screen control objects: the client below API 21 and the session from 21; deactivate
     * releases and nulls the session but keeps the client.
     */
    private AudioManager mAudioManager;
    private RemoteControlClient mRemoteControlClient;
    private MediaSessionCompat mMediaSession;

    /**
     * Publishes lock-screen metadata. Below API 21 it writes straight to the RemoteControlClient.
     * From 21 it loads the cover with Glide when a URL is given and publishes only when the image
     * arrives; otherwise it publishes at once without art. mediaId fills the track-number field.
     */
    private void onTrackChanged(String title, String artist, String album, long duration, long position, long mediaId, String artworkUrl) {
        if (Build.VERSION.SDK_INT < 21) {
            try {
                if (mRemoteControlClient == null) {
                    Logger.i("init()", "API " + Build.VERSION.SDK_INT + " lower then 21");
                    Logger.i("init()", "Using RemoteControlClient API.");
                    mRemoteControlClient = new RemoteControlClient(PendingIntent.getBroadcast(BeatApp.getAppContext(), 0, new Intent(Intent.ACTION_MEDIA_BUTTON), 0));
                    mAudioManager.registerRemoteControlClient(mRemoteControlClient);
                }
                RemoteControlClient.MetadataEditor ed = mRemoteControlClient.editMetadata(true);

                ed.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, title);       // Put the title
                ed.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);     // Put the artist name
                ed.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, album);      // Put the album name

                ed.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration);  // Put the duration

                ed.putLong(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER, mediaId);     // Put the track number

                ed.apply();

                // Position and speed can be passed to setPlaybackState from API 18; the state
                // reported here is always playing.
                if (Build.VERSION.SDK_INT >= 18) {
                    mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING, position, 1f);
                }
            } catch (NoSuchMethodError e) {
                // A NoSuchMethodError from any of these calls is logged and the update is
                // abandoned.
                Logger.i(e.getMessage());
            }
        } else if (ValidationUtils.present(artworkUrl) && artworkUrl.length() > 0) {
            // The cover is converted to a bitmap before the session is updated; the callback
            // arrives after this method has returned.
            GlideApp.with(BeatApp.getAppContext()).load(artworkUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                    finishSessionUpdate(title, artist, album, duration, position, mediaId, GlideUtils.drawableToBitmap(drawable));
                }
            });
        } else {
            finishSessionUpdate(title, artist, album, duration, position, mediaId, null);
        }
    }

    private void finishSessionUpdate( String title, String artist, String album, long duration, long position, long mediaId, Bitmap artwork) {
        // deactivate releases the session; a cover load that finishes afterwards is dropped
        if (mMediaSession == null) {
            return;
        }
        // The two builders differ only in the album-art bitmap.
        if (artwork == null) {
            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                    .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, mediaId)
                    .build();
            mMediaSession.setMetadata(metadata);
        } else {
            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, artwork)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                    .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, mediaId)
                    .build();
            mMediaSession.setMetadata(metadata);
        }

        // Metadata is followed by a fresh playback state built from the current position.
        updateMediaSession();
    }

    /**
     * Reports PLAYING only in state 1 and PAUSED otherwise, at the current position and speed 1,
     * with the current elapsed time as timestamp. Each call also installs a new callback that
     * forwards lock-screen and button presses to playbackController.
     */
    private void updateMediaSession() {
        if (mMediaSession != null) {
            int state = PlaybackStateCompat.STATE_PLAYING;

            if (!isPlaying()) {
                state = PlaybackStateCompat.STATE_PAUSED;
            }

            PlaybackStateCompat playbackstate = new PlaybackStateCompat.Builder()
                    .setActions(PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                            PlaybackStateCompat.ACTION_PLAY_PAUSE |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_PAUSE
                    )
                    .setState(state, getCurrentPosition(), 1f, SystemClock.elapsedRealtime())
                    .build();

            mMediaSession.setPlaybackState(playbackstate);
            // The callback is invoked on the main looper through the Handler passed with it.
            mMediaSession.setCallback(new MediaSessionCompat.Callback() {
                private void log(String event) {
                    Logger.i(".playback      ", "ACTION_MEDIA_BUTTON - " + event);
                    RuntimeLogger.add("ACTION_MEDIA_BUTTON - " + event, false);
                }

                @Override
                public void onPlay() {
                    // Resumes first, then records the user's wish to play.
                    super.onPlay();
                    fbEventManager.playAudio("lock_screen");
                    playbackController.resume();
                    playbackController.setPlayWhenReadyFromUser(true);
                }

                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    // Button intents are not handled here while the controller has a program.
                    if (playbackController.getProgram() != null) {
                        return false;
                    }

                    if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                        KeyEvent event = (KeyEvent) mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                        if (event == null) {
                            return false;
                        }

                        int action = event.getAction();
                        // Only key-down is acted on, so one press and release toggles once.
                        if (action != KeyEvent.ACTION_DOWN) {
                            return false;
                        }

                        int keycode = event.getKeyCode();

                        switch (keycode) {
                            // The headset hook toggles without an fbEventManager event, unlike the
                            // play and pause keys below.
                            case KeyEvent.KEYCODE_HEADSETHOOK:
                                log("play_pause");
                                if (playbackController.isPlaying()) {
                                    playbackController.pause();
                                } else {
                                    playbackController.resume();
                                }
                                break;
                            // PAUSE and PLAY fall through to PLAY_PAUSE, so each key toggles from
                            // the current state rather than forcing its own action.
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:

                            case KeyEvent.KEYCODE_MEDIA_PLAY:

                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                log("play_pause");

                                if (playbackController.isPlaying()) {
                                    fbEventManager.pauseAudio("media_buttons");
                                    playbackController.pause();
                                } else {
                                    fbEventManager.playAudio("media_buttons");
                                    playbackController.resume();
                                }
                                break;
                            case KeyEvent.KEYCODE_MEDIA_NEXT:
                                log("next");
                                fbEventManager.switchToNext("media_buttons");
                                playbackController.next();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                log("prev");

                                playbackController.prev();
                                break;
                        }
                    }
                    // True for any key-down button intent, including unlisted key codes, and for
                    // any intent without the media-button action.
                    return true;
                }

                @Override
                public void onPause() {
                    super.onPause();
                    fbEventManager.pauseAudio("lock_screen");
                    playbackController.setPlayWhenReadyFromUser(false);
                    playbackController.pause();
                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    fbEventManager.switchToNext("lock_screen");
                    playbackController.next();
                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    playbackController.prev();
                }

                // Fast-forward moves to the next item instead of seeking.
                @Override
                public void onFastForward() {
                    super.onFastForward();
                    playbackController.next();
                }
            }, new Handler(Looper.getMainLooper()));
        }
    }

    private int requestAudioFocus() {
        // Asks for lasting focus on the music stream, with changes reported to audioFocusListener,
        // so init's listener must already exist.
        int res = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Logger.i(".playback      ", "3|1|" + res);

        // Off the main thread, a denied request is retried once after a 3000 ms sleep on the
        // calling thread. An interrupt skips the retry, and the first result is returned.
        if (res == AudioManager.AUDIOFOCUS_REQUEST_FAILED && Looper.myLooper() != Looper.getMainLooper()) {
            // retry once after a short wait
            try {
                Thread.sleep(3000);
                res = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                Logger.i(".playback      ", "3|1|" + res);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Does nothing before init creates the lock, and at most one hold is taken however often it is
     * called.
     */
    private void acquireWifiLock() {
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    /**
     * Releases only a lock that is held, so calling it after pause or stop has no effect.
     */
    private void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Releases the player and the registered listeners and receivers
     */
    @Override
    public void deactivate() {
        // Cleared first so a later init repeats every registration.
        isInitialized = false;

        audioManager.abandonAudioFocus(audioFocusListener);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(BeatApp.getAppContext());
        lbm.unregisterReceiver(dataReceiver);

        releasePlayer();
        // Below API 21 the client is unregistered but kept, so a later init reuses it; from 21 the
        // session is released and nulled.
        if (Build.VERSION.SDK_INT < 21) {
            if (mAudioManager != null) {
                mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
            }
        } else {
            if (mMediaSession != null) {
                mMediaSession.release();
                mMediaSession = null;
            }
        }

        if (notificationReceiver != null) {
            try {
                BeatApp.getAppContext().unregisterReceiver(notificationReceiver);
            } catch (IllegalArgumentException iae) {
                //Is already unregister
            }
            RuntimeLogger.add("Notification receiver unregistered", false);
        }

        // Already released by releasePlayer's path only when stop ran; releasing again is skipped
        // because the helper checks isHeld.
        releaseWifiLock();

        TelephonyManager tmgr = (TelephonyManager) BeatApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tmgr != null && phoneStateListener != null) {
            // The listener is kept, so a later init subscribes the same instance again.
            tmgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (headsetReceiver != null) {
            try {
                BeatApp.getAppContext().unregisterReceiver(headsetReceiver);
            } catch (IllegalArgumentException iae) {
                //Is already unregister
            }
            headsetReceiver = null;
        }
        // State 0 makes the next resume restart the item from the start.
        changeState(0);
    }

    /**
     * Stops any previous raw player before starting a new one; the main player and audio focus are
     * not touched.
     */
    @Override
    public void playRawPlayer(int rawId) {
        if (rawFilePlayer != null) {
            rawFilePlayer.stop();
        }

        rawFilePlayer = new RawFilePlayer(BeatApp.getAppContext(), rawId);
        rawFilePlayer.play();
    }

    @Override
    public void stopRawPlayer() {
        if (rawFilePlayer != null) {
            rawFilePlayer.stop();
            rawFilePlayer = null;
        }
    }

    /**
     * Names ExoPlayer's own state constants for the log, not the values passed to changeState.
     */
    private String getPlayerServiceStateString(int state) {
        switch (state) {
            case Player.STATE_BUFFERING:
                return "BUFFERING";
            case Player.STATE_ENDED:
                return "ENDED";
            case Player.STATE_READY:
                return "READY";
            case Player.STATE_IDLE:
                return "IDLE";
            default:
                return "?";
        }
    }

    /**
     * Handles metadata results for the lock screen. A failed track lookup sets state 5, except
     * when streaming is not allowed and TrackStatusInformer reports status 3. A successful result
     * updates metadata only when its id matches the item now playing, and episode results are used
     * only on success.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String dataType = intent.getStringExtra("DataType");

            if ("GetTrackV2PlayerNotification".equals(dataType)) {
                V2Result res = (V2Result) intent.getParcelableExtra("V2ApiResult");

                // An error text or a missing data object both count as failure.
                if (res.errorRetrofit != null || res.data == null) {

                    if (!networkManager.canStreamOverMobile(false)) {
                        if (TrackStatusInformer.getStatus(playbackController.getCurrentTrackInfoId()) != 3) {
                            // track is not available offline and can't be streamed
                            changeState(5);
                        }
                    } else {
                        //trying to get url data, smth went wrong
                        changeState(5);
                    }
                } else {
                    Track track = (Track) res.data;
                    if (curTrackInfo != null && track.id.equals(curTrackInfo.getId())) {
                        Logger.i("AudioManager", "isBluetoothA2dpOn() = true");
                        // Duration and position are read now, and the id is converted with
                        // Long.valueOf for the track-number field.
                        onTrackChanged(track.title, track.artistTitle, track.albumTitle, getDuration(), getCurrentPosition(), Long.valueOf(track.id), track.coverUrl);
                    }
                }
            } else if ("GetEpisodeV2PlayerNotification".equals(dataType)) {
                V2Result res = (V2Result) intent.getParcelableExtra("V2ApiResult");

                if (res.errorRetrofit == null && res.data != null) {
                    Episode episode = (Episode) res.data;
                    if (episode.id.equals(curEpisodeId)) {
                        Logger.i("AudioManager: isBluetoothA2dpOn() = true");
                        // Episodes have no artist, so an empty string is passed and the
                        // description takes the album slot.
                        onTrackChanged(episode.title, "", episode.description, getDuration(), getCurrentPosition(), Long.valueOf(episode.id), episode.coverUrl);
                    }
                }
            }
        }
    };

    /**
     * These remaining listener callbacks do nothing; timeline, track, speed, position, repeat,
     * shuffle and seek events are not acted on here.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onSeekProcessed() {
    }
}
