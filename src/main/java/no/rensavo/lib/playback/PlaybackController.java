/*
 * Coordinates all playback from one shared instance. It owns the play order (trackQueue), a second
 * queue (trackQueueOriginal) that holds the unshuffled or repeat-all source, and the index
 * positionInOrder, and it forwards transport commands to activeService, which is either the local
 * PlayerService or ChromecastV3Service. Track requests go through playTrackConfig, which gates
 * them and may park them until a preference broadcast arrives; playTempTrackContainer then merges
 * them into the queues by HowPlay, and doPlayTrackContainer starts them. Episodes, streams, local
 * files, test URLs and programs are alternative sources that release clears. setDataProvider,
 * which creates both services, must run before init, and init must run before any queue or
 * transport call.
 */
package no.rensavo.lib.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatConfig;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.RequestV2Program;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.DataType;
import no.rensavo.lib.model.LocalMedia;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Program;
import no.rensavo.lib.model.Progress;
import no.rensavo.lib.model.Radio;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.model.TempTrackContainer;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.playback.notification.NotificationRequestHelperManager;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ToastHelper;
import no.rensavo.lib.utils.Utils;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * Registered as a Cast session listener by init and again by release. Only the started, resumed
 * and ended callbacks change anything: each switches activeService. The other callbacks only log.
 */
public class PlaybackController implements SessionManagerListener {
    /**
     * Seek step selectors read by seekByType and getSeekPositionWithType. They stand for 10 s, 30
     * s, 1 min and 5 min jumps, each multiplied by the local playback speed.
     */
    public static final int SEEK_TYPE_10_SEC = 0;
    public static final int SEEK_TYPE_30_SEC = 1;
    public static final int SEEK_TYPE_1_MIN = 2;
    public static final int SEEK_TYPE_5_MIN = 3;
    public static final String TYPE_PLAYER_TRACK_LOADED = "playerTrackLoaded";
    private final static String TAG = "ChromecastV3Service: ";
    /**
     * Created lazily on the first get() call and reused for the rest of the process.
     */
    private static PlaybackController instance;
    /**
     * Index of the current track in trackQueue. The merge code sets it to -1 so that the later
     * increment lands on index 0. doPlayTrackContainer persists it, and init restores it from
     * UserPrefs.
     */
    private int positionInOrder = 0;
    private boolean shufflePlaylist;
    /**
     * Compared against "all" and "single" when moving between tracks. setRepeat also stores other
     * strings, such as "none", which count as no repeat.
     */
    private String repeatPlaylist;
    /**
     * The order actually played. positionInOrder indexes into it, and shuffling rewrites the part
     * after the current track.
     */
    private TrackQueue trackQueue;

    /**
     * stream, localMedia, program and episodeId are alternative sources. When setActive starts the
     * local player it takes the first non-null of local file, episode and stream, then a test URL,
     * and only then the queue.
     */
    private DataType stream;
    private DataType localMedia;
    private DataType program;
    private String episodeId;

    private boolean seekEnd = false;
    /**
     * One-shot flag set by the four-argument addPlaylistToQueue. The ADD_TO_QUEUE shuffle branch
     * consumes and clears it to start at a random index.
     */
    private boolean fromRandomPosition = false;
    /**
     * Parameters of the container last handed to playTempTrackContainer. playTrackConfig compares
     * new requests with them to drop repeated commands.
     */
    private BeatPlaybackParams playbackParams;

    /**
     * stop() removes every callback and message queued on this handler before stopping the
     * service.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Defaults to the 30-second step until init calls getSeekType, which replaces it with the
     * stored preference.
     */
    private int seekType = SEEK_TYPE_30_SEC;
    /**
     * Holds the last end-of-playlist toast so that next() can cancel it before showing a new one,
     * which stops repeated toasts from queueing up.
     */
    private Toast mToast;

    private DataProvider dataProvider;
    private NetworkManager networkManager;
    private LoginManager loginManager;
    /**
     * Holds the unshuffled remainder while shuffle is on, and the tracks that moveToNext appends
     * when repeat is "all" and the play order runs out.
     */
    private TrackQueue trackQueueOriginal;
    /**
     * A request parked while the user decides on streaming. These three fields are set together in
     * playTrackConfig, and they are used and cleared together by userPrefsUpdatedReceiver.
     */
    private TempTrackContainer lastRequestedTrackContainer;
    private HowPlay lastRequestedHowPlay;
    private BeatPlaybackParams lastRequestedPlaybackParams;
    /**
     * Tracks whether userPrefsUpdatedReceiver is currently registered, so that it is never
     * unregistered while absent and never registered twice.
     */
    private boolean isRegistered = false;
    private BeatDB beatDB;
    private String url;
    /**
     * Set by release only while a vibe radio playlist is playing. After the queue is cleared,
     * isVibeRadioPlaying can still match it against the banners.
     */
    private TrackInfo previousTrackInfo;
    private ProgressesManager progressesManager;
    /**
     * The cover of this banner becomes the logo of the placeholder Radio that the random-start
     * ADD_TO_QUEUE path sets as stream.
     */
    private Banner relatedToRadioPlaylistBanner;
    /**
     * Last volume forwarded to the active service. setVolume skips values that Utils.equalsEps
     * considers equal to it.
     */
    private float volume;

    private PlayerService playerService;
    private ChromecastV3Service chromecastService;
    /**
     * Either playerService or chromecastService, chosen by setActive. It stays null until init
     * calls setActive, so every forwarding method needs init to have run.
     */
    private BasePlayerService activeService;
    private VibePlaybackHelper vibePlaybackHelper;
    private NotificationRequestHelperManager notificationRequestHelperManager;
    private BeatConfig config;

    /**
     * Private so that the only instance comes from get().
     */
    private PlaybackController() {
    }

    public static PlaybackController get() {
        if (instance == null) {
            instance = new PlaybackController();
        }

        return instance;
    }

    @Override
    public void onSessionStarting(Session session) {
        Logger.i(TAG + "onSessionStarting");
    }

    @Override
    public void onSessionStarted(Session session, String s) {
        Logger.i(TAG + "onSessionStarted. s = " + s);
        new Handler(Looper.getMainLooper()).post(
                () -> setActive(true, getCurrentPosition() / 1000, true)
        );
    }

    @Override
    public void onSessionStartFailed(Session session, int i) {
        Logger.i(TAG + "onSessionStartFailed. i = " + i);
    }

    @Override
    public void onSessionEnding(Session session) {
        Logger.i(TAG + "onSessionEnding");
    }

    @Override
    public void onSessionEnded(Session session, int i) {
        Logger.i(TAG + "onSessionEnded. i = " + i);
        new Handler(Looper.getMainLooper()).post(() -> setActive(true, getCurrentPosition() / 1000, false));
    }

    @Override
    public void onSessionResuming(Session session, String s) {
        Logger.i(TAG + "onSessionResuming. s = " + s);
    }

    @Override
    public void onSessionResumed(Session session, boolean b) {
        Logger.i(TAG + "onSessionResumed. b = " + b);
        new Handler(Looper.getMainLooper()).post(
                () -> setActive(true, getCurrentPosition() / 1000, true)
        );
    }

    @Override
    public void onSessionResumeFailed(Session session, int i) {
        Logger.i(TAG + "onSessionResumeFailed. i = " + i);
    }

    @Override
    public void onSessionSuspended(Session session, int i) {
        Logger.i(TAG + "onSessionSuspended. i = " + i);
    }

    /**
     * PLAY_NOW and PLAY_SEEK replace everything after the current track and start playing;
     * PLAY_SEEK can also take a start position. PLAY_NEXT inserts after the current track and
     * ADD_TO_QUEUE appends, and neither starts playback unless the queue was empty, in which case
     * they are promoted to PLAY_NOW.
     */
    public enum HowPlay {
        PLAY_NOW,
        PLAY_NEXT,
        ADD_TO_QUEUE,
        PLAY_SEEK
    }

    /**
     * Needs playerService, which exists only after setDataProvider.
     */
    public void cancelNotification(){
        playerService.cancelNotification();
    }

    public void setNetworkManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    public void setBeatDB(BeatDB beatDB) {
        this.beatDB = beatDB;
    }

    /**
     * Builds both player services here, each one handed DataProvider.get(). For that reason this
     * setter must run before init, setActive, release or anything else that touches the services.
     */
    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
        this.playerService = new PlayerService(this, DataProvider.get());
        this.chromecastService = new ChromecastV3Service(this, DataProvider.get());
    }

    public void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
        // Reacts to login events by type alone. Type 3 releases all playback state. Type 2
        // re-initialises whichever services already exist. Other types are ignored.
        loginManager.registerLoginListener(loginEvent -> {
            if (loginEvent.getType() == 3) {
                release();
            } else if (loginEvent.getType() == 2) {
                if (playerService != null) {
                    playerService.init();
                }
                if (chromecastService != null) {
                    chromecastService.init();
                }
            }
        });
    }

    public void setProgressesManager(ProgressesManager progressesManager) {
        this.progressesManager = progressesManager;
    }

    public void setVibePlaybackHelper(VibePlaybackHelper vibePlaybackHelper) {
        this.vibePlaybackHelper = vibePlaybackHelper;
    }

    public void setNotificationRequestHelperManager(NotificationRequestHelperManager notificationRequestHelperManager){
        this.notificationRequestHelperManager = notificationRequestHelperManager;
    }

    public void setConfig(BeatConfig config) {
        this.config = config;
    }

    public PlayerService getPlayerService() {
        return playerService;
    }

    /**
     * Restores repeat, shuffle, position and seek step from UserPrefs. It then replaces both
     * queues with empty ones of types 1 and 2, so earlier queue contents are gone while the
     * restored position remains. It clears every alternative source and activates the local player
     * without starting it.
     */
    public void init() {
        repeatPlaylist = UserPrefs.getPlayerRepeat();
        shufflePlaylist = UserPrefs.getPlayerShuffle();
        positionInOrder = UserPrefs.getPrefKeyPositionQueue();
        getSeekType();
        trackQueue = new TrackQueue(1);
        trackQueueOriginal = new TrackQueue(2);
        setStream(null);
        setEpisode(null);
        setLocalFile(null);
        setProgram(null);
        playbackParams = new BeatPlaybackParams();
        setActive(false, 0, false);

        // The Cast listener is added only when the chrome_app_id resource is not the literal
        // string "null" and BeatApp.isGPSAvailable passes. It is posted to the main looper because
        // CastContext is used from there.
        if (!BeatApp.getAppContext().getResources().getString(R.string.chrome_app_id).equals("null") &&
                BeatApp.isGPSAvailable(null)) {
            new Handler(Looper.getMainLooper()).post(() ->
                    CastContext.getSharedInstance(BeatApp.getAppContext()).
                            getSessionManager().addSessionManagerListener(this));
        }
    }

    public boolean isChromecastActive() {
        return activeService instanceof ChromecastV3Service;
    }

    public StreamContext getCurrentStreamContext() {
        return playbackParams != null ? playbackParams.streamContext : null;
    }

    /**
     * Captures the current track for isVibeRadioPlaying before the queues are emptied; the capture
     * would read nothing afterwards. It resets position to 0 and clears all sources, then
     * deactivates both services while leaving activeService pointing at the last one. The Cast
     * listener is removed and added again on the main thread.
     */
    public void release() {
        if (isVibeRadioPlaying()) {
            previousTrackInfo = getCurrentTrackInfo();
        } else {
            previousTrackInfo = null;
        }
        relatedToRadioPlaylistBanner = null;
        trackQueue.clear();
        trackQueueOriginal.clear();
        positionInOrder = 0;
        setStream(null);
        setEpisode(null);
        setLocalFile(null);
        setProgram(null);
        if (config.checkFlavor("vibe")) {
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(
                    new Intent("no.rensavo.HIDE_VIDEO_PLAYER"));
        }
        chromecastService.deactivate();
        playerService.deactivate();

        if (!BeatApp.getAppContext().getResources().getString(R.string.chrome_app_id).equals("null") &&
                BeatApp.isGPSAvailable(null)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                CastContext.getSharedInstance(BeatApp.getAppContext()).
                        getSessionManager().removeSessionManagerListener(this);
                CastContext.getSharedInstance(BeatApp.getAppContext()).
                        getSessionManager().addSessionManagerListener(this);
            });
        }
    }

    /**
     * In the Cast branch it returns at once if Cast is already active or no Cast app id is
     * configured. Otherwise it swaps to Cast and plays the current queue track at the given
     * position. The local branch always reinitialises the local player, even when it is already
     * active.
     */
    public void setActive(boolean withInit, long position, boolean isChromecast) {
        Logger.i(".playback      ", "PlaybackController.setActive(startPlayback=" + withInit + ")");
        if (isChromecast) {
            if (activeService instanceof ChromecastV3Service ||
                    BeatApp.getAppContext().getResources().getString(R.string.chrome_app_id).equals("null"))
                return;

            chromecastService.init();
            activeService = chromecastService;
            // The previous service is deactivated only after the new one is initialised and
            // assigned, so activeService never points at a deactivated service.
            playerService.deactivate();
            if (withInit) {
                chromecastService.playTrack(getCurrentTrackInfo(), position, true);
            }
        } else {
            playerService.init();
            activeService = playerService;
            chromecastService.deactivate();
            if (withInit) {
                if (getLocalFile() != null) {
                    activeService.playFromFile((LocalMedia) getLocalFile());
                } else if (getEpisodeId() != null) {
                    activeService.playEpisode(getEpisodeId());
                } else if (getStream() != null) {
                    // Only a Radio stream can start, and it plays the url of its first stream
                    // entry. Any other DataType stored as stream leaves the player idle.
                    if (getStream() instanceof Radio) {
                        Radio radio = (Radio) getStream();
                        activeService.playStream(radio.streams.get(0).url);
                    }
                } else if (ValidationUtils.present(getUrlTest())) {
                    activeService.playUrlTest(getUrlTest());
                } else {
                    activeService.playTrack(getCurrentTrackInfo(), position, true);
                }
            }
        }
    }

    public void playTrackConfig(final String trackId, HowPlay lastRequestedHowPlay, int offset, long trackPosition, StreamContext streamContext) {
        // Wraps the single id in a one-element list, so offset 0 always selects it.
        playTrackConfig(new ArrayList<Track>() {{
            add(new Track(trackId));
        }}, lastRequestedHowPlay, offset, trackPosition, streamContext);
    }

    public void playTrackConfig(final Track track, HowPlay lastRequestedHowPlay, int offset, long trackPosition, StreamContext streamContext) {
        playTrackConfig(new ArrayList<Track>() {{
            add(track);
        }}, lastRequestedHowPlay, offset, trackPosition, streamContext);
    }


    public void playTrackConfig(List<Track> tracks, HowPlay lastRequestedHowPlay, int offset, long trackPosition, StreamContext streamContext) {
        // Plays as soon as the request is accepted, because startPlaying defaults to true.
        playTrackConfig(tracks, lastRequestedHowPlay, offset, trackPosition, streamContext, true);
    }


    /**
     * Accepts the request only if it is for a radio program, for a purchased album, for an album
     * in the vibe flavor, or if the subscription check passes. Short-circuiting means the
     * subscription check runs only when none of the first three matches. Rejected requests return
     * silently with nothing changed.
     */
    public void playTrackConfig(List<Track> tracks, HowPlay lastRequestedHowPlay, int offset, long trackPosition, StreamContext streamContext, boolean startPlaying) {
        if ((streamContext != null && streamContext.getEntityType().equals(StreamContext.EntityType.RADIO_PROGRAM))
                || (streamContext != null && streamContext.getEntityType().equals(StreamContext.EntityType.ALBUM)
                && beatDB.isBookPurchased(streamContext.getEntityId()))
                || (streamContext != null && streamContext.getEntityType().equals(StreamContext.EntityType.ALBUM) && config.checkFlavor("vibe"))
                || checkForSubscriptionBeforePlay()) {
            ArrayList<String> ids = new ArrayList<>();
            for (Track t : tracks) {
                ids.add(t.id);
            }
            // A new request replaces any request still parked for a streaming answer, so the
            // receiver and the parked fields are dropped first.
            if (isRegistered) {
                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(userPrefsUpdatedReceiver);
                isRegistered = false;
            }
            this.lastRequestedHowPlay = null;
            lastRequestedTrackContainer = null;
            lastRequestedPlaybackParams = null;
            TempTrackContainer tempTrackContainer = new TempTrackContainer();
            tempTrackContainer.fillTrackIds(ids, streamContext);
            // No usable ids, so nothing is queued. The call to canStreamOverMobile(true) is made
            // for its side effect before returning.
            if (tempTrackContainer.size() == 0) {
                Logger.e(".playback      ", "Added track list is empty");
                NetworkManager.get().canStreamOverMobile(true);
                return;
            }
            // Clamps offset to the last track, so a list of 5 with offset 7 uses index 4. An empty
            // list leaves offset unchanged.
            if (offset >= tracks.size() && tracks.size() > 0) {
                offset = tracks.size() - 1;
            }
            BeatPlaybackParams beatPlaybackParams = new BeatPlaybackParams();
            beatPlaybackParams.trackContainerId = tempTrackContainer.getId();
            beatPlaybackParams.offset = offset;
            beatPlaybackParams.startPlaying = startPlaying;
            beatPlaybackParams.trackPosition = 0;
            beatPlaybackParams.streamContext = streamContext;
            beatPlaybackParams.canStream = UserPrefs.getPrefCanStreamOnlyWifi();
            // When the track at offset is the current track, doPlayTrackContainer only resets the
            // start position instead of loading the track again.
            beatPlaybackParams.isSameTrack = tempTrackContainer.getTracksInfo().get(offset).id.equals(getCurrentTrackId());
            // Only PLAY_SEEK sets a start position. A positive trackPosition wins. Otherwise the
            // saved progress is used if stop_position is no more than the duration divided by
            // 1000: with a duration of 240000, a stop_position of 230 is used and 250 is ignored.
            if (lastRequestedHowPlay.equals(HowPlay.PLAY_SEEK)) {
                if (trackPosition > 0) {
                    beatPlaybackParams.trackPosition = trackPosition;
                } else {
                    Progress progress = progressesManager.getProgressByTrack(tempTrackContainer.getTracksInfo().get(offset).id);
                    if (ValidationUtils.present(progress)) {
                        if (progress.stop_position <= tracks.get(offset).duration / 1000) {
                            beatPlaybackParams.trackPosition = progress.stop_position;
                        }
                    }
                }
            }
            // Fixed container type recorded in the parameters and copied into playbackParams when
            // the container is played.
            beatPlaybackParams.trackContainerType = 3;
            // Treats a request equal to the last one as a repeat when the queue also has the same
            // number of tracks as the new container, and drops it.
            if (beatPlaybackParams.equals(playbackParams) &&
                    trackQueue.getTracksIDs().size() == tempTrackContainer.getTracksInfo().size()) {
                Logger.i(".playback      ", "Ignore same command to PlaybackController");
                return;
            }
            // Track is not downloaded and streaming is not allowed: wait for the user's preference answer
            if (TrackStatusInformer.getStatus(tempTrackContainer.getTracksInfo().
                    get(offset).getId()) != 3 &&
                    !NetworkManager.get().canStreamOverMobile(startPlaying) &&
                    startPlaying) {
                // The receiver was unregistered a few lines above, so this branch always parks the
                // request and returns without playing.
                if (!isRegistered) {
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                            registerReceiver(userPrefsUpdatedReceiver, new IntentFilter("no.rensavo.USER_PREF_UPDATED"));
                    isRegistered = true;
                    lastRequestedPlaybackParams = beatPlaybackParams;
                    lastRequestedTrackContainer = tempTrackContainer;
                    this.lastRequestedHowPlay = lastRequestedHowPlay;
                    return;
                }
            }
            // Reached when no streaming check blocks playback: the track is in status 3, streaming
            // is allowed, or the request does not start playing.
            playTempTrackContainer(beatPlaybackParams, tempTrackContainer, lastRequestedHowPlay);
        }
    }

    /**
     * Clears every alternative source so that the queue becomes the source. The program is kept
     * only for RADIO_PROGRAM contexts, because next() needs it to reload the program at the end of
     * its tracks.
     */
    public void playTempTrackContainer(BeatPlaybackParams beatPlaybackParams, TempTrackContainer tempTrackContainer, HowPlay lastRequestedHowPlay) {
        setStream(null);
        setEpisode(null);
        setLocalFile(null);
        if (config.checkFlavor("vibe")) {
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(
                    new Intent("no.rensavo.HIDE_VIDEO_PLAYER"));
        }
        if (beatPlaybackParams.streamContext == null ||
                !beatPlaybackParams.streamContext.getEntityType().equals(StreamContext.EntityType.RADIO_PROGRAM)) {
            setProgram(null);
        }

        // Copies the parameters so that later edits to playbackParams do not reach the caller's
        // object, which may still be parked.
        playbackParams = new BeatPlaybackParams(beatPlaybackParams);

        // With no queue yet, the whole container becomes the queue, offset included. Only PLAY_NOW
        // and PLAY_SEEK then start it.
        if (trackQueue == null) {
            trackQueue = new TrackQueue(1);
            trackQueue.setTracksIDs(tempTrackContainer.getTracksInfo());
        } else if (!lastRequestedHowPlay.equals(HowPlay.PLAY_NOW) &&
                !lastRequestedHowPlay.equals(HowPlay.PLAY_SEEK)) {
            if (lastRequestedHowPlay.equals(HowPlay.PLAY_NEXT)) {
                // PLAY_NEXT turns the shuffle flag off without reordering anything already in the
                // queue.
                setShuffle(false);
                if (trackQueue.getTracksIDs().size() == 0) {
                    lastRequestedHowPlay = HowPlay.PLAY_NOW;
                    positionInOrder = -1;
                }
                List<TrackInfo> trackInfos = new ArrayList<>();
                // Cuts the tail after the current track, inserts the new tracks from offset, then
                // re-appends the tail. Queue [A,B,C,D] at position 1 with new [X,Y] becomes
                // [A,B,X,Y,C,D], and B stays current.
                for (int i = trackQueue.getTracksIDs().size() - 1; i >= positionInOrder + 1; i--) {
                    trackInfos.add(trackQueue.getTracksIDs().get(i));
                    trackQueue.getTracksIDs().remove(i);
                }
                Collections.reverse(trackInfos);
                for (int j = beatPlaybackParams.offset; j < tempTrackContainer.getTracksInfo().size(); j++) {
                    trackQueue.addToQueue(tempTrackContainer.getTracksInfo().get(j));
                }
                trackQueue.addToQueue(trackInfos);
                // Keeps the original queue in step: if the current track id is found there at
                // index k, only the offset track is inserted right after k and the rest is
                // re-appended; otherwise that single track is appended at the end.
                if (trackQueueOriginal != null &&
                        trackQueueOriginal.getTracksIDs() != null &&
                        trackQueueOriginal.getTracksIDs().size() != 0) {
                    trackInfos.clear();
                    String str = trackQueue.getTracksIDs().get(positionInOrder).id;
                    int k = 0;
                    boolean isCrossPlaylist = false;
                    while (true) {
                        if (k >= trackQueueOriginal.getTracksIDs().size()) {
                            break;
                        } else if (!str.equals(trackQueueOriginal.getTracksIDs().get(k).id)) {
                            k++;
                        } else {
                            isCrossPlaylist = true;
                            break;
                        }
                    }

                    if (isCrossPlaylist) {
                        for (int l = trackQueueOriginal.getTracksIDs().size() - 1; l >= k + 1; l--) {
                            trackInfos.add(trackQueueOriginal.getTracksIDs().get(l));
                            trackQueueOriginal.getTracksIDs().remove(l);
                        }
                        Collections.reverse(trackInfos);
                        trackQueueOriginal.addToQueue(tempTrackContainer.getTracksInfo().get(beatPlaybackParams.offset));
                        trackQueueOriginal.addToQueue(trackInfos);
                    } else {
                        trackQueueOriginal.addToQueue(tempTrackContainer.getTracksInfo().get(beatPlaybackParams.offset));
                    }
                }
            } else if (lastRequestedHowPlay.equals(HowPlay.ADD_TO_QUEUE)) {
                if (trackQueue.getTracksIDs().size() == 0) {
                    lastRequestedHowPlay = HowPlay.PLAY_NOW;
                    positionInOrder = -1;
                }
                // With shuffle on, the new tracks from offset go unshuffled into the original
                // queue and, in shuffled order, onto the play queue.
                if (shufflePlaylist) {
                    List<TrackInfo> trackInfos = new ArrayList<>();

                    for (int i = beatPlaybackParams.offset; i < tempTrackContainer.getTracksInfo().size(); i++) {
                        trackInfos.add(tempTrackContainer.getTracksInfo().get(i));
                    }
                    trackQueueOriginal.addToQueue(trackInfos);
                    Collections.shuffle(trackInfos);
                    trackQueue.addToQueue(trackInfos);
                    // Picks a random start. For example, a random value of 57.3 with a queue of 11
                    // gives 57.3 % 10 = 7.3, then (int)(6.3) = 6, and the increment below makes it
                    // 7. The request is promoted to PLAY_NOW, and a placeholder Radio carrying the
                    // banner cover is set as stream.
                    if (fromRandomPosition) {
                        double random = Math.random() * 100.;
                        random = random % (trackQueue.getTracksIDs().size() - 1);
                        positionInOrder = (int) (random - 1.);
                        fromRandomPosition = false;
                        lastRequestedHowPlay = HowPlay.PLAY_NOW;
                        Radio radio = new Radio();
                        if (relatedToRadioPlaylistBanner != null) {
                            radio.logo = relatedToRadioPlaylistBanner.coverUrl;
                        }
                        setStream(radio);
                    }
                } else {
                    // Without shuffle, the whole container is appended, including tracks before
                    // offset. The original queue mirrors it only under repeat "all".
                    trackQueue.addToQueue(tempTrackContainer.getTracksInfo());
                    if (repeatPlaylist.equals("all")) {
                        trackQueueOriginal.addToQueue(tempTrackContainer.getTracksInfo());
                    }
                }
            }
        } else {
            // PLAY_NOW and PLAY_SEEK keep the tracks already played and the current track, and
            // drop everything queued after it. When the new tracks start with the current track,
            // their copy takes its place.
            if (beatPlaybackParams.isSameTrack && positionInOrder >= 0) {
                // The post-decrement removes the current track and steps back one. At position 2,
                // index 2 is removed and position becomes 1, so the copy appended below lands at
                // index 2 and the increment further down returns to it.
                trackQueue.getTracksIDs().remove(positionInOrder--);
            }
            // Drops everything after the current position. Queue [A,B,C,D] at position 1 becomes
            // [A,B].
            if (trackQueue.getTracksIDs().size() > positionInOrder + 1) {
                trackQueue.getTracksIDs().subList(positionInOrder + 1, trackQueue.getTracksIDs().size()).clear();
            }
            // An emptied queue resets the position to -1 so that the increment below selects index
            // 0.
            if (trackQueue.getTracksIDs().size() == 0) {
                positionInOrder = -1;
            }
            if (shufflePlaylist) {
                List<TrackInfo> trackInfos = new ArrayList<>();
                for (int i = beatPlaybackParams.offset; i < tempTrackContainer.getTracksInfo().size(); i++) {
                    trackInfos.add(tempTrackContainer.getTracksInfo().get(i));
                }
                trackQueueOriginal.setTracksIDs(trackInfos);
                // The requested track stays first and only the tracks after it are shuffled, so
                // the track the user picked is the one that plays.
                TrackInfo currentTi = trackInfos.get(0);
                trackInfos.remove(0);
                Collections.shuffle(trackInfos);
                trackInfos.add(0, currentTi);
                trackQueue.addToQueue(trackInfos);
            } else {
                trackQueue.addToQueue(beatPlaybackParams.offset, tempTrackContainer.getTracksInfo());
                if (repeatPlaylist.equals("all")) {
                    List<TrackInfo> trackInfos = new ArrayList<>();
                    for (int i = beatPlaybackParams.offset; i < tempTrackContainer.getTracksInfo().size(); i++) {
                        trackInfos.add(tempTrackContainer.getTracksInfo().get(i));
                    }
                    trackQueueOriginal.setTracksIDs(trackInfos);
                }
            }
        }
        playbackParams.trackContainerId = beatPlaybackParams.trackContainerId;
        playbackParams.trackPosition = beatPlaybackParams.trackPosition;
        playbackParams.trackContainerType = beatPlaybackParams.trackContainerType;
        // Only starting modes, including promoted requests, advance to the first new track and
        // play. The position sits on the last kept track, so one increment reaches it: position 1
        // after truncation becomes 2.
        if (lastRequestedHowPlay.equals(HowPlay.PLAY_NOW) ||
                lastRequestedHowPlay.equals(HowPlay.PLAY_SEEK)) {
            positionInOrder++;

            Logger.i(".playback      ", "doPlayTrackContainer from playTempTrackContainer");
            doPlayTrackContainer(playbackParams.startPlaying);
        }
        // Runs for every mode, so queue views also see PLAY_NEXT and ADD_TO_QUEUE changes that do
        // not start playback.
        dataProvider.requestPlayQueueState(this);
    }

    private boolean checkForSubscriptionBeforePlay() {
        return loginManager.checkForSubscription();
    }

    /**
     * One-shot receiver for the streaming preference answer. It unregisters first. If the answer
     * is yes but streaming is still not allowed, it re-registers and keeps the parked request. If
     * the answer is no, the parked request is discarded.
     */
    private BroadcastReceiver userPrefsUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(userPrefsUpdatedReceiver);
            isRegistered = false;
            if (ValidationUtils.present(lastRequestedHowPlay) &&
                    ValidationUtils.present(lastRequestedPlaybackParams) &&
                    ValidationUtils.present(lastRequestedTrackContainer)) {
                if (intent.getBooleanExtra("BooleanValue", false)) {
                    if (!NetworkManager.get().canStreamOverMobile(true)) {
                        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                                registerReceiver(userPrefsUpdatedReceiver, new IntentFilter("no.rensavo.USER_PREF_UPDATED"));
                        isRegistered = true;
                        return;
                    }
                    playTempTrackContainer(lastRequestedPlaybackParams, lastRequestedTrackContainer, lastRequestedHowPlay);
                    lastRequestedHowPlay = null;
                    lastRequestedTrackContainer = null;
                    lastRequestedPlaybackParams = null;
                } else {
                    lastRequestedHowPlay = null;
                    lastRequestedTrackContainer = null;
                    lastRequestedPlaybackParams = null;
                }
            }
        }
    };

    /**
     * Persists positionInOrder and logs the queue. For the same track it only resets the start
     * position; otherwise it loads the current track on activeService. It then broadcasts
     * DATA_MODIFIED with DataType "trackQueue". It needs a valid position and an active service.
     */
    public void doPlayTrackContainer(boolean withInitPlayer) {
        playbackParams.startPlaying = withInitPlayer;
        UserPrefs.setPrefKeyPositionQueue(positionInOrder);
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (TrackInfo ti : trackQueue.getTracksIDs()) {
            sb.append(" ");
            sb.append(ti.id);
            sb.append(", ");
        }
        sb.append("]");
        Logger.i(".playback      ", "Start playing queue " + trackQueue.getTracksIDs().size() + " : [" + sb.toString() + "]");

        if (playbackParams.isSameTrack) {
            setStartPosition();
        } else {
            activeService.playTrack(getCurrentTrackInfo(), playbackParams.trackPosition, playbackParams.startPlaying);
        }

        Intent intent = new Intent("no.rensavo.DATA_MODIFIED");
        intent.putExtra("DataType", "trackQueue");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Seeks the already loaded track instead of reloading it, and broadcasts FORCE_UPDATE_PLAYER
     * so player views refresh.
     */
    private void setStartPosition() {
        activeService.setStartPosition(playbackParams.trackPosition);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(new Intent("no.rensavo.FORCE_UPDATE_PLAYER"));
    }

    /**
     * Returns "-1" when nothing is selected. As a side effect, a position past the end is clamped
     * to the last index: queue size 3 with position 5 sets position to 2.
     */
    @Deprecated
    public String getCurrentTrackId() {
        if (getTrackQueue() == null || getTrackQueue().getTracksIDs().size() == 0) {
            return "-1";
        }
        if (positionInOrder < 0) {
            return "-1";
        }
        if (getTrackQueue().getTracksIDs().size() <= positionInOrder) {
            positionInOrder = getTrackQueue().getTracksIDs().size() - 1;
        }
        TrackInfo trackInfo = getTrackQueue().getTracksIDs().get(positionInOrder);
        return trackInfo.getId();
    }

    public String getCurrentTrackInfoId() {
        TrackInfo ti = getCurrentTrackInfo();
        if (ti == null) return "-1";
        return ti.id;
    }

    /**
     * Applies the same clamping side effect as getCurrentTrackId, but returns null instead of
     * "-1".
     */
    public TrackInfo getCurrentTrackInfo() {
        if (getTrackQueue() == null || getTrackQueue().getTracksIDs().size() == 0) {
            return null;
        }
        if (positionInOrder < 0) {
            return null;
        }
        if (getTrackQueue().getTracksIDs().size() <= positionInOrder) {
            positionInOrder = getTrackQueue().getTracksIDs().size() - 1;
        }
        return getTrackQueue().getTracksIDs().get(positionInOrder);
    }

    /**
     * Returns the current track's id like getCurrentTrackId, but leaves an out-of-range position
     * untouched and returns "-1" instead of clamping.
     */
    public String getCurrentTrackContainerId() {
        if (getTrackQueue() != null &&
                getTrackQueue().getTracksIDs() != null &&
                getTrackQueue().getTracksIDs().size() != 0 &&
                positionInOrder >= 0 &&
                positionInOrder < getTrackQueue().getTracksIDs().size()) {
            TrackInfo trackInfo = getTrackQueue().getTracksIDs().get(positionInOrder);
            return trackInfo.id;
        }
        return "-1";
    }

    /**
     * Acts only when there is something to resume. At the last track with the player neither
     * playing nor pausing, and with no episode set, the track is requested again through
     * playTrackConfig as PLAY_NOW from offset 0.
     */
    public void resume() {
        if ((getTrackQueue().getTracksIDs().size() != 0 && getPositionInOrder() >= 0) ||
                ValidationUtils.present(getEpisodeId()) || ValidationUtils.present(getStream()) || ValidationUtils.present(getLocalFile())) {
            if (getTrackQueue().getTracksIDs().size() == getPositionInOrder() + 1 && !activeService.isPlaying() &&
                    !activeService.isPausing() && !ValidationUtils.present(getEpisodeId())) {
                playTrackConfig(getTrackQueue().getTracksIDs().get(getPositionInOrder()).getId(),
                        HowPlay.PLAY_NOW, 0, -1,
                        getTrackQueue().getTracksIDs().get(getPositionInOrder()).getStreamContext());
                return;
            }
            // Service states 0 and 5 or above mean the player must be started over rather than
            // resumed. The djf flavor replays the episode; other flavors restart the current queue
            // track from position 0.
            if (activeService.getState() == 0 || activeService.getState() >= 5) {
                if (config.checkFlavor("djf")) {
                    playEpisode(getEpisodeId());
                } else {
                    playbackParams.trackPosition = 0;
                    Logger.i(".playback      ", "doPlayTrackContainer from resume. Player is not init, so player call doPlayTrackContainer");
                    doPlayTrackContainer(true);
                }
            } else {
                activeService.resume();
            }
        }
    }

    public void pause() {
        activeService.pause();
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        activeService.stop();
    }

    public void next() {
        next(false);
    }

    /**
     * While playing, a position above 5000, or any position during an episode, restarts the
     * current item instead of moving back. Otherwise it moves back online, or moves to the
     * previous downloaded track when streaming is not allowed, and stops if no track is found.
     */
    public void prev() {
        boolean playOffline;
        if (activeService.isPlaying() && (activeService.getCurrentPosition() > 5000L ||
                ValidationUtils.present(getEpisodeId()))) {
            Logger.i(".playback      ", "Play current track from beginning.");
            activeService.seekTo(0);
            return;
        }
        if (networkManager.canStreamOverMobile(false)) {
            playOffline = moveToPrev();
        } else {
            playOffline = moveToPrevOffline();
        }
        if (playOffline) {
            activeService.playTrack(getCurrentTrackInfo());
        } else {
            stop();
            Logger.e(".playback      ", "Stop player, can't find previous track");
        }
    }

    public void seekTo(long position) {
        activeService.seekTo(position);
    }

    public void setVolume(float volume) {
        // Skips values within Utils.equalsEps of the stored one, so small repeated slider updates
        // do not reach the service.
        if (Utils.equalsEps(volume, this.volume)) {
            return;
        }
        this.volume = volume;
        activeService.setVolume(volume);
    }

    public float getVolume() {
        return volume;
    }

    /**
     * This and the following getters forward to whichever service setActive chose last, so after a
     * Cast switch they report Cast state.
     */
    public int getBufferPercentage() {
        return activeService.getBufferPercentage();
    }

    public long getCurrentPosition() {
        return activeService.getCurrentPosition();
    }

    public long getDuration() {
        return activeService.getDuration();
    }

    public boolean isPlaying() {
        return activeService.isPlaying();
    }

    public boolean isPausing() {
        return activeService.isPausing();
    }

    public boolean isFetchingUrl() {
        return activeService.isFetching();
    }

    public String getPlayerErrorMassage() {
        return activeService.getLastErrorMessage();
    }

    public void setPlayWhenReadyFromUser(boolean playWhenReadyFromUser) {
        activeService.setPlayWhenReadyFromUser(playWhenReadyFromUser);
    }

    public boolean getShuffle() {
        return shufflePlaylist;
    }

    public String getRepeat() {
        return repeatPlaylist;
    }

    public int getPositionInOrder() {
        return positionInOrder;
    }

    /**
     * Returns the same flag as getShuffle.
     */
    public boolean isShuffledPlaylist() {
        return shufflePlaylist;
    }

    /**
     * Switching to "all" copies the tracks from the current position to the end into the original
     * queue, so it becomes the loop source: position 2 of 5 copies indices 2 to 4. At position 0
     * the original is left as is. Other values clear it only when shuffle is off, since under
     * shuffle it holds the unshuffled order.
     */
    public void setRepeat(String newRepeat) {
        if (repeatPlaylist != null && repeatPlaylist.equals(newRepeat))
            return;
        repeatPlaylist = newRepeat;
        UserPrefs.setPlayerRepeat(repeatPlaylist);

        if (repeatPlaylist.equals("all")) {
            List<TrackInfo> trackInfos = new ArrayList<>();
            if (positionInOrder > 0) {
                for (int i = positionInOrder; i < trackQueue.getTracksIDs().size(); i++) {
                    trackInfos.add(trackQueue.getTracksIDs().get(i));
                }
                trackQueueOriginal.setTracksIDs(trackInfos);
            }
        } else if (!shufflePlaylist) {
            trackQueueOriginal.setTracksIDs(new ArrayList<>());
        }
    }

    /**
     * Changes only the flag and the stored preference, not the queue. Callers such as PLAY_NEXT
     * and SHUFFLE_PLAY rely on this to steer the next merge.
     */
    public void setShuffle(boolean shuffle) {
        if (shufflePlaylist == shuffle)
            return;
        shufflePlaylist = shuffle;
        UserPrefs.setPlayerShuffle(shufflePlaylist);
    }

    /**
     * Returns false without touching anything when the flag already matches. Turning it on
     * reorders the queue and stores the current position; turning it off restores the order from
     * the original queue.
     */
    public boolean doShuffle(boolean onOff) {
        if (shufflePlaylist == onOff)
            return false;
        shufflePlaylist = onOff;
        UserPrefs.setPlayerShuffle(shufflePlaylist);
        if (shufflePlaylist) {
            doShuffle();
            UserPrefs.setPositionBeforeShuffle(positionInOrder);
        } else {
            reinstatePlayQueue();
        }
        return true;
    }

    /**
     * Rebuilds the original queue from trackQueue, passing positionInOrder + 1 as the start
     * argument. A shuffled copy of its contents then replaces everything after the current track,
     * so tracks already played and the current track stay in place.
     */
    private void doShuffle() {
        if (trackQueue == null || trackQueue.getTracksIDs().size() == 0) {
            return;
        }
        trackQueueOriginal = new TrackQueue(2);
        trackQueueOriginal.setTracksIDs(new ArrayList<>());
        if (positionInOrder + 1 <= trackQueue.getTracksIDs().size()) {
            trackQueueOriginal.addToQueue(positionInOrder + 1, trackQueue.getTracksIDs());
            List<TrackInfo> rightSide = new ArrayList<>(trackQueueOriginal.getTracksIDs());
            Collections.shuffle(rightSide);
            if (trackQueue.getTracksIDs().size() > positionInOrder + 1) {
                trackQueue.getTracksIDs().subList(positionInOrder + 1, trackQueue.getTracksIDs().size()).clear();
            }

            trackQueue.addToQueue(rightSide);
        }
        trackQueue.notifyQueue(this, dataProvider);
    }

    /**
     * Used when a track ends on its own. The automatic flag lets repeat "single" replay the same
     * track instead of advancing.
     */
    public void automaticSwitchToNext() {
        next(true);
    }

    /**
     * Episodes never advance. A program at its last track is fetched and played again. A manual
     * next with repeat "single" still advances, because the repeat shortcut applies only to
     * automatic switches.
     */
    private void next(boolean automatic) {
        if (ValidationUtils.present(getEpisodeId())) {
            return;
        }
        boolean playOffline;
        if(ValidationUtils.present(getProgram())){
            if(getTrackQueue().getTracksIDs().size() == positionInOrder + 1){
                playProgram(getProgram());
                return;
            }
        }
        if (networkManager.canStreamOverMobile(false)) {
            // Automatic switch with "single" repeat keeps the current position
            playOffline = automatic && repeatPlaylist.equals("single") || moveToNext();
        } else {
            playOffline = moveToNextOffline();
        }
        if (playOffline) {
            // The PlaybackEvent 100 broadcast goes out before the new track is requested, so
            // listeners react before loading starts.
            blockUIForSelectedDelay();
            activeService.playTrack(getCurrentTrackInfo());
        } else {
            // At the end of the queue, vibePlaybackHelper may continue with a banner. Only if it
            // does not is the player stopped and the end toast shown on the main thread.
            if (vibePlaybackHelper.playNextBanner(this)) {
                return;
            }
            Logger.e(".playback      ", "Stop player, can't find next track");
            stop();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(BeatApp.getAppContext(), BeatApp.getAppContext().getString(R.string.playback_playlist_end), Toast.LENGTH_SHORT);
                mToast.show();
                Logger.e(".test          ", "End of book");
            });
        }
    }

    /**
     * Advances within the queue. At the end with repeat "all", the original queue is appended
     * (shuffled if shuffle is on) and the position steps onto the first appended track: size 4 at
     * position 3 with original [A,B] becomes size 6 at position 4. With an empty original the
     * position wraps to 0.
     */
    private boolean moveToNext() {
        if (positionInOrder + 1 < getTrackQueue().getTracksIDs().size()) {
            positionInOrder += 1;
            return true;
        }

        if (repeatPlaylist.equals("all")) {
            if (trackQueueOriginal != null && trackQueueOriginal.getTracksIDs() != null &&
                    trackQueueOriginal.getTracksIDs().size() > 0) {
                if (shufflePlaylist) {
                    List<TrackInfo> rightSide = new ArrayList<>(trackQueueOriginal.getTracksIDs());
                    Collections.shuffle(rightSide);
                    if (trackQueue.getTracksIDs().size() > positionInOrder + 1) {
                        trackQueue.getTracksIDs().subList(positionInOrder + 1, trackQueue.getTracksIDs().size()).clear();
                    }
                    trackQueue.addToQueue(rightSide);
                    trackQueue.notifyQueue(this, dataProvider);
                } else {
                    trackQueue.addToQueue(trackQueueOriginal.getTracksIDs());
                    trackQueue.notifyQueue(this, dataProvider);
                }
                positionInOrder += 1;
            } else {
                positionInOrder = 0;
            }
            return true;
        }
        return false;
    }


    /**
     * Used when streaming is not allowed. Repeat "single" stays on the current track. Otherwise it
     * scans forward for the first DOWNLOADED track. Under repeat "all" it appends the original
     * queue and rescans from the current index inclusive, so the current track can be chosen
     * again.
     */
    private boolean moveToNextOffline() {
        if (getTrackQueue() == null || getTrackQueue().getTracksIDs() == null || getTrackQueue().getTracksIDs().size() == 0) {
            return false;
        }
        if (repeatPlaylist.equals("single")) {
            return true;
        }
        for (int i = positionInOrder + 1; i < getTrackQueue().getTracksIDs().size(); i++) {
            TrackInfo ti = getTrackQueue().getTracksIDs().get(i);
            if (TrackStatusInformer.getStatus(ti.getId()) == TrackStatusInformer.DOWNLOADED) {
                positionInOrder = i;
                return true;
            }
        }
        if (repeatPlaylist.equals("all")) {
            if (trackQueueOriginal != null && trackQueueOriginal.getTracksIDs() != null && trackQueueOriginal.getTracksIDs().size() > 0) {
                trackQueue.addToQueue(trackQueueOriginal.getTracksIDs());
            }
            for (int i = positionInOrder; i < getTrackQueue().getTracksIDs().size(); i++) {
                TrackInfo ti = getTrackQueue().getTracksIDs().get(i);
                if (TrackStatusInformer.getStatus(ti.getId()) == TrackStatusInformer.DOWNLOADED) {
                    positionInOrder = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * At index 0, repeat "all" wraps to the last index; any other repeat value fails.
     */
    private boolean moveToPrev() {
        if (positionInOrder - 1 >= 0) {
            positionInOrder -= 1;
            return true;
        }
        if (repeatPlaylist.equals("all")) {
            positionInOrder = getTrackQueue().getTracksIDs().size() - 1;
            return true;
        }
        return false;
    }

    /**
     * Scans backward for a DOWNLOADED track. Under repeat "all" it wraps and scans from the end
     * down to the current index inclusive: with size 5 at position 1, it checks index 0, then 4,
     * 3, 2 and 1.
     */
    private boolean moveToPrevOffline() {
        if (getTrackQueue() == null || getTrackQueue().getTracksIDs() == null ||
                getTrackQueue().getTracksIDs().size() == 0)
            return false;
        for (int i = positionInOrder - 1; i >= 0; i--) {
            TrackInfo ti = getTrackQueue().getTracksIDs().get(i);
            if (TrackStatusInformer.getStatus(ti.getId()) == TrackStatusInformer.DOWNLOADED) {
                positionInOrder = i;
                return true;
            }
        }
        if (repeatPlaylist.equals("all")) {
            for (int i = getTrackQueue().getTracksIDs().size() - 1; i >= positionInOrder && i >= 0; i--) {
                TrackInfo ti = getTrackQueue().getTracksIDs().get(i);
                if (TrackStatusInformer.getStatus(ti.getId()) == TrackStatusInformer.DOWNLOADED) {
                    positionInOrder = i;
                    return true;
                }
            }
        }
        return false;
    }

    public void setSeekType(int seekType) {
        UserPrefs.setSeekType(seekType);
        this.seekType = seekType;
    }

    /**
     * Reloads the field from UserPrefs on every call, so a preference changed elsewhere takes
     * effect here.
     */
    public int getSeekType() {
        seekType = UserPrefs.getSeekType();
        return seekType;
    }

    public void seekWithType(boolean isIncrement) {
        seekByType(isIncrement, seekType);
    }

    /**
     * Jumps are scaled by the playback speed: the 30-second step at speed 1.5 moves by 45000.
     * Unknown seek types do nothing. During Cast the speed reads as 1.0, so the jumps are
     * unscaled.
     */
    public void seekByType(boolean isIncrement, int seekType) {
        switch (seekType) {
            case SEEK_TYPE_10_SEC:
                if (isIncrement) {
                    seekTo(getCurrentPosition() + (int) (10000.f * getPlaybackSpeed()));
                } else {
                    seekTo(getCurrentPosition() - (int) (10000.f * getPlaybackSpeed()));
                }
                break;
            case SEEK_TYPE_30_SEC:
                if (isIncrement) {
                    seekTo(getCurrentPosition() + (int) (30000.f * getPlaybackSpeed()));
                } else {
                    seekTo(getCurrentPosition() - (int) (30000.f * getPlaybackSpeed()));
                }
                break;
            case SEEK_TYPE_1_MIN:
                if (isIncrement) {
                    seekTo(getCurrentPosition() + (int) (60000.f * getPlaybackSpeed()));
                } else {
                    seekTo(getCurrentPosition() - (int) (60000.f * getPlaybackSpeed()));
                }
                break;
            case SEEK_TYPE_5_MIN:
                if (isIncrement) {
                    seekTo(getCurrentPosition() + (int) (300000.f * getPlaybackSpeed()));
                } else {
                    seekTo(getCurrentPosition() - (int) (300000.f * getPlaybackSpeed()));
                }
                break;
        }
    }

    /**
     * Uses the stored seekType field, not the preference. An unknown value is logged and treated
     * as the 10-second step.
     */
    public int getSeekPositionWithType() {
        switch (seekType) {
            case SEEK_TYPE_10_SEC:
                return (int) (10000.f * getPlaybackSpeed());
            case SEEK_TYPE_30_SEC:
                return (int) (30000.f * getPlaybackSpeed());
            case SEEK_TYPE_1_MIN:
                return (int) (60000.f * getPlaybackSpeed());
            case SEEK_TYPE_5_MIN:
                return (int) (300000.f * getPlaybackSpeed());
        }
        Logger.e(".playback      ", "!!! WRONG SeekType");
        return (int) (10000.f * getPlaybackSpeed());
    }

    /**
     * Sets the index without bounds checks. The current-track getters clamp it later.
     */
    public void setPositionInOrder(int positionInOrder) {
        this.positionInOrder = positionInOrder;
    }

    public TrackQueue getTrackQueue() {
        return trackQueue;
    }

    public TrackQueue getOriginalTrackQueue() {
        return trackQueueOriginal;
    }

    public int getQueueSize() {
        if (getTrackQueue() == null) return 0;
        if (getTrackQueue().getTracksIDs() == null) return 0;
        return getTrackQueue().getTracksIDs().size();
    }

    /**
     * Leaves positionInOrder unchanged and always returns true. The current-track getters return
     * "-1" or null until new tracks arrive.
     */
    public boolean clearQueue() {
        trackQueue.setTracksIDs(new ArrayList<>());
        trackQueueOriginal.setTracksIDs(new ArrayList<>());
        dataProvider.requestPlayQueueState(this);
        return true;
    }

    public void setTrackQueue(TrackQueue trackQueue) {
        this.trackQueue = trackQueue;
    }

    /**
     * Registers the shared reply receiver before sending the request so the reply cannot be
     * missed. The receiver unregisters itself once an album or playlist reply arrives.
     */
    public void addAlbumToQueue(String albumId, String requestType, BroadcastAction.CustomAction customAction) {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiverQueue,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        dataProvider.requestAlbum(albumId, requestType, customAction);
    }

    /**
     * Ignores broadcasts without a CustomAction, and it stays registered for anything other than
     * an album or playlist reply. Each action maps to a HowPlay mode, with offset 0 and no start
     * position. SHUFFLE_PLAY sets the shuffle flag and then plays the tracks as PLAY_NEXT.
     */
    private BroadcastReceiver dataReceiverQueue = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("CustomAction")) {
                BroadcastAction.CustomAction customAction = (BroadcastAction.CustomAction) intent.getSerializableExtra("CustomAction");
                if ("GetAlbumV2".equals(intent.getStringExtra("DataType"))) {
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiverQueue);
                    V2Result result = intent.getParcelableExtra("V2ApiResult");
                    if (result.errorRetrofit == null && !result.webRequestNotExecuted && result.data != null) {
                        AlbumType albumType = (AlbumType) result.data;
                        switch (customAction) {
                            case SHUFFLE_PLAY:
                                setShuffle(true);
                                playTrackConfig(albumType.getTracks(), HowPlay.PLAY_NEXT, 0, -1, new StreamContext(albumType.getId(), StreamContext.EntityType.ALBUM));
                                break;
                            case PLAY_NOW:
                                playTrackConfig(albumType.getTracks(), HowPlay.PLAY_NOW, 0, -1, new StreamContext(albumType.getId(), StreamContext.EntityType.ALBUM));
                                break;
                            case PLAY_NEXT:
                                playTrackConfig(albumType.getTracks(), HowPlay.PLAY_NEXT, 0, -1, new StreamContext(albumType.getId(), StreamContext.EntityType.ALBUM));
                                break;
                            case PLAY_LATER:
                                playTrackConfig(albumType.getTracks(), HowPlay.ADD_TO_QUEUE, 0, -1, new StreamContext(albumType.getId(), StreamContext.EntityType.ALBUM));
                                break;
                        }
                    } else {
                        // On failure the error is logged. If the request never ran, PLAYBACK event
                        // 6 is sent when the offline-mode preference is set and event 7 otherwise.
                        if (result.errorRetrofit != null) {
                            RuntimeLogger.add(result.errorRetrofit, true);
                        }
                        if (result.webRequestNotExecuted) {
                            boolean isOffline = UserPrefs.getBoolean("prefKeyOfflineMode", false);
                            Intent intentToPlayer = new Intent("no.rensavo.PLAYBACK");
                            intentToPlayer.putExtra("PlaybackEvent", isOffline ? 6 : 7);
                            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intentToPlayer);
                            RuntimeLogger.add("result.webRequestNotExecuted", true);
                        }
                    }
                } else {
                    // Same handling as the album branch, with the playlist id as a PLAYLIST stream
                    // context.
                    if ("GetPlaylistV2".equals(intent.getStringExtra("DataType"))) {
                        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiverQueue);
                        V2Result result = intent.getParcelableExtra("V2ApiResult");
                        if (result.errorRetrofit == null && !result.webRequestNotExecuted && result.data != null) {
                            PlaylistType playlist = (PlaylistType) result.data;
                            switch (customAction) {
                                case SHUFFLE_PLAY:
                                    setShuffle(true);
                                    playTrackConfig(playlist.getTracks(), HowPlay.PLAY_NEXT, 0, -1, new StreamContext(playlist.getId(), StreamContext.EntityType.PLAYLIST));
                                    break;
                                case PLAY_NOW:
                                    playTrackConfig(playlist.getTracks(), HowPlay.PLAY_NOW, 0, -1, new StreamContext(playlist.getId(), StreamContext.EntityType.PLAYLIST));
                                    break;
                                case PLAY_NEXT:
                                    playTrackConfig(playlist.getTracks(), HowPlay.PLAY_NEXT, 0, -1, new StreamContext(playlist.getId(), StreamContext.EntityType.PLAYLIST));
                                    break;
                                case PLAY_LATER:
                                    playTrackConfig(playlist.getTracks(), HowPlay.ADD_TO_QUEUE, 0, -1, new StreamContext(playlist.getId(), StreamContext.EntityType.PLAYLIST));
                                    break;
                            }
                        } else {
                            if (result.errorRetrofit != null) {
                                RuntimeLogger.add(result.errorRetrofit, true);
                            }
                            if (result.webRequestNotExecuted) {
                                boolean isOffline = UserPrefs.getBoolean("prefKeyOfflineMode", false);
                                Intent intentToPlayer = new Intent("no.rensavo.PLAYBACK");
                                intentToPlayer.putExtra("PlaybackEvent", isOffline ? 6 : 7);
                                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intentToPlayer);
                                RuntimeLogger.add("result.webRequestNotExecuted", true);
                            }
                        }
                    }
                }
            }
        }
    };

    public void addPlaylistToQueue(String playlistId, String requestType, boolean fromRandomPosition, BroadcastAction.CustomAction customAction) {
        // Stores the random-start flag before sending the request, so the reply's ADD_TO_QUEUE
        // merge can consume it.
        this.fromRandomPosition = fromRandomPosition;
        addPlaylistToQueue(playlistId, requestType, customAction);
    }

    public void addPlaylistToQueue(String playlistId, String requestType, BroadcastAction.CustomAction customAction) {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiverQueue,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        dataProvider.requestPlaylist(playlistId, requestType, customAction);
    }

    /**
     * Releases everything, then forces shuffle off and repeat "none" before starting the file on
     * the local player.
     */
    public void playFromFile(LocalMedia localMedia) {
        release();
        setLocalFile(localMedia);
        doShuffle(false);
        setRepeat("none");
        setActive(true, 0, false);
        cancelNotification();
    }

    /**
     * After release the queue is empty, so doShuffle(true) only sets the flag. The playlist then
     * arrives as PLAY_LATER with a random start, which goes through the ADD_TO_QUEUE shuffle
     * branch and is promoted to PLAY_NOW at a random index. Returns false with nothing changed
     * when the subscription check fails.
     */
    public boolean playRadioPlaylist(String playlistId, Banner relatedToRadioPlaylistBanner) {
        if (checkForSubscriptionBeforePlay()) {
            release();
            this.relatedToRadioPlaylistBanner = relatedToRadioPlaylistBanner;
            setRepeat("all");
            doShuffle(true);
            setActive(false, 0, false);
            addPlaylistToQueue(playlistId, "network",
                    true, BroadcastAction.CustomAction.PLAY_LATER);
            return true;
        }
        return false;
    }

    /**
     * Called when shuffle is turned off. It finds the current track in the original queue and
     * replaces everything after the current position with the original tracks that follow it.
     * Original [A,B,C,D] and queue [X,C,A] at position 1 give [X,C,D]. If the current track is not
     * found, it returns without notifying.
     */
    private void reinstatePlayQueue() {
        if (trackQueueOriginal == null || trackQueueOriginal.getTracksIDs().size() == 0) {
            return;
        }
        if (positionInOrder + 1 <= trackQueue.getTracksIDs().size()) {
            if (shufflePlaylist) {
                if (!repeatPlaylist.equals("all")) {
                    trackQueueOriginal.setTracksIDs(new ArrayList<>());
                }
            } else {
                int idx = -1;
                for (int i = 0; i < trackQueueOriginal.getTracksIDs().size(); i++) {
                    if (trackQueue.getTracksIDs().size() > 0 &&
                            trackQueue.getTracksIDs().get(positionInOrder).id.
                                    equals(trackQueueOriginal.getTracksIDs().get(i).id)) {
                        idx = i + 1;
                        break;
                    }
                }
                if (idx == -1) {
                    return;
                }
                if (trackQueue.getTracksIDs().size() > positionInOrder + 1) {
                    trackQueue.getTracksIDs().subList(positionInOrder + 1, trackQueue.getTracksIDs().size()).clear();
                }
                for (int i = idx; i < trackQueueOriginal.getTracksIDs().size(); i++) {
                    trackQueue.getTracksIDs().add(trackQueueOriginal.getTracksIDs().get(i));
                }
                // Persists the restored order. Unless repeat is "all", the original queue is
                // emptied because it is no longer the loop source.
                UserPrefs.setQueue(trackQueue.getTracksIDs(), trackQueue.getType());
                if (!repeatPlaylist.equals("all")) {
                    trackQueueOriginal.setTracksIDs(new ArrayList<>());
                }
            }
        }
        trackQueue.notifyQueue(this, dataProvider);
    }

    public boolean isVibeProgram() {
        return program != null;
    }

    /**
     * Always false while a program is set. Otherwise it uses the current track, or the one saved
     * by release, and matches its PLAYLIST context id against the playlists linked from banner
     * group "6".
     */
    public boolean isVibeRadioPlaying() {
        if (program != null) {
            return false;
        }
        List<Banner> banners = beatDB.getSingleGroupOfBanners("6").banners;
        String playlistId;
        TrackInfo trackInfo = getCurrentTrackInfo();
        if (trackInfo == null) {
            trackInfo = previousTrackInfo;
        }
        if (trackInfo == null || trackInfo.streamContext == null ||
                trackInfo.streamContext.getEntityType() != StreamContext.EntityType.PLAYLIST) {
            return false;
        }
        playlistId = trackInfo.streamContext.getEntityId();
        if (playlistId == null) {
            return false;
        }
        for (Banner banner : banners) {
            if (banner != null && banner.link != null && banner.link.data != null &&
                    playlistId.equals(((PlaylistType) banner.link.data).getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Release clears the queue and every other source, so setActive plays the stored URL.
     */
    public void playFromUrlTest(String url) {
        release();
        setUrlTest(url);
        setActive(true, 0, false);
    }

    public String getUrlTest() {
        return url;
    }

    public void setUrlTest(String url) {
        this.url = url;
    }

    public void playStream(DataType stream) {
        release();
        setStream(stream);
        setActive(true, 0, false);
    }

    public DataType getStream() {
        return stream;
    }

    /**
     * Also tells the data provider about the change, including changes to null, once one has been
     * set.
     */
    public void setStream(DataType stream) {
        this.stream = stream;
        if (dataProvider != null) {
            dataProvider.sendPlaybackControllerRadioChanged(stream);
        }
    }

    public DataType getLocalFile() {
        return localMedia;
    }

    public void setLocalFile(DataType localMedia) {
        this.localMedia = localMedia;
    }

    public void playProgram(Program program) {
        playProgram(program, true, 0);
    }

    public void playProgram(Program program, int startAt) {
        playProgram(program, false, startAt);
    }

    /**
     * Releases, stores the program and activates the local player without starting it. With fetch,
     * the program is requested from the network: on missing tracks or an error the program is
     * cleared, with a toast when streaming is not allowed; otherwise the fetched program replaces
     * it and plays from startAt. PROGRAM_FETCHED is broadcast in both cases.
     */
    public void playProgram(Program program, boolean fetch, int startAt) {
        if (program == null){
            return;
        }
        release();
        setProgram(program);
        setActive(false, 0, false);
        if(fetch) {
            RequestV2Program programRequest = new RequestV2Program(program.id);
            programRequest.setRequestType("network");
            programRequest.exec((payload, customPayload) -> {
                if (payload.data == null ||
                        ((Program) payload.data).tracks == null ||
                        ((Program) payload.data).tracks.size() <= 0 ||
                        payload.errorRetrofit != null) {
                    setProgram(null);
                    if (!networkManager.canStreamOverMobile(false)) {
                        ToastHelper.showToast(R.string.warning_no_sync_available);
                    }
                } else {
                    setProgram((DataType) payload.data);
                    // The RADIO_PROGRAM context passes the gate in playTrackConfig and keeps the
                    // program set in playTempTrackContainer.
                    playTrackConfig(((Program) payload.data).tracks, HowPlay.PLAY_NOW, startAt, 0,
                            new StreamContext(((Program) payload.data).id, StreamContext.EntityType.RADIO_PROGRAM));
                }
                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(new Intent("no.rensavo.PROGRAM_FETCHED"));
            });
        } else {
            playTrackConfig(program.tracks, HowPlay.PLAY_NOW, startAt, 0,
                    new StreamContext(program.id, StreamContext.EntityType.RADIO_PROGRAM));
        }
    }

    public Program getProgram() {
        return (Program) program;
    }

    public void setProgram(DataType program) {
        this.program = program;
    }

    /**
     * Does nothing unless the subscription check passes. It then plays the episode on the local
     * player, refreshes the queue state and requests a notification for the episode.
     */
    public void playEpisode(String episodeId) {
        if (!checkForSubscriptionBeforePlay()) return;
        release();
        setEpisode(episodeId);
        setActive(true, 0, false);
        dataProvider.requestPlayQueueState(this);
        requestNotify();
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisode(String episodeId) {
        this.episodeId = episodeId;
    }

    /**
     * Speed is applied only by the local player; on Cast this call does nothing and
     * getPlaybackSpeed reports 1.0.
     */
    public void setPlaybackSpeed(float speed) {
        if (activeService instanceof PlayerService) {
            activeService.setPlaybackSpeed(speed);
        }
    }

    public float getPlaybackSpeed() {
        if (activeService instanceof PlayerService) {
            return activeService.getPlaybackSpeed();
        }
        return 1.0f;
    }

    /**
     * Returns null at index 0 or when the position is past the queue size. A position equal to the
     * size still returns the last track's id.
     */
    public String getPreviousTrackId() {
        if (positionInOrder <= 0) {
            return null;
        }
        if (positionInOrder > getQueueSize()) {
            return null;
        }
        return getTrackQueue().getTracksIDs().get(positionInOrder - 1) != null ?
                getTrackQueue().getTracksIDs().get(positionInOrder - 1).id : null;
    }

    /**
     * Returns null when nothing is selected or when the current track is the last one.
     */
    public String getNextTrackId() {
        if (positionInOrder < 0) {
            return null;
        }
        if (positionInOrder >= getQueueSize() - 1) {
            return null;
        }
        return getTrackQueue().getTracksIDs().get(positionInOrder + 1) != null ?
                getTrackQueue().getTracksIDs().get(positionInOrder + 1).id : null;
    }

    public void blockUIForSelectedDelay() {
        Intent intent = new Intent("no.rensavo.PLAYBACK");
        intent.putExtra("PlaybackEvent", 100);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    public void playRawPlayer(int rawResId) {
        activeService.playRawPlayer(rawResId);
    }

    public void stopRawPlayer() {
        activeService.stopRawPlayer();
    }

    /**
     * Releases, hands the banner list to vibePlaybackHelper, activates the local player without
     * starting it, and requests the banner's playlist as PLAY_NOW. The banner's link data must be
     * a PlaylistType.
     */
    public void playBannersRadio(List<Banner> banners, int pos) {
        release();
        Banner banner = banners.get(pos);
        PlaylistType playlistType = (PlaylistType) banner.link.data;
        vibePlaybackHelper.playBannersRadio(banners, pos);
        setActive(false, 0, false);
        addPlaylistToQueue(playlistType.getPlaylistInfo().id, "network", BroadcastAction.CustomAction.PLAY_NOW);
    }

    /**
     * An episode takes precedence over the queue. With neither an episode nor a current track, no
     * notification is requested.
     */
    private void requestNotify() {
        if (ValidationUtils.present(getEpisodeId())) {
            notificationRequestHelperManager.requestNotifyEpisode(getEpisodeId());
        } else if (getCurrentTrackInfo() != null) {
            notificationRequestHelperManager.requestNotifyTrack(getCurrentTrackInfoId());
        }
    }
}
