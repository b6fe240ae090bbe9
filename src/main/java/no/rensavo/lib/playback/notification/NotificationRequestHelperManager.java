/*
 * Fetches a track or episode by id, loads its cover image with Glide, then starts
 * PlaybackNotificationService to post the playback notification, all through one shared instance.
 * A request sets notificationRequested, registers dataReceiver once on the local broadcast manager
 * and asks the DataProvider for data. The reply comes back as a local broadcast, dataReceiver
 * picks it out by its DataType extra, and doNotify loads the cover. finishNotify clears the flag
 * and starts the service with the item as an extra, while the loaded image stays in currentBitmap
 * for the service to read. The request and track paths use dataProvider, config and
 * playbackController directly, so the setters must run before the first request.
 */
package no.rensavo.lib.playback.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatConfig;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.playback.VibePlaybackHelper;
import no.rensavo.lib.utils.GlideApp;
import no.rensavo.lib.utils.GlideUtils;
import no.rensavo.lib.utils.ValidationUtils;

public class NotificationRequestHelperManager {
    public static final String FINISH_NOTIFY_TRACK = "no.rensavo.apps.android.FINISH_NOTIFY_TRACK";
    public static final String FINISH_NOTIFY_EPISODE = "no.rensavo.apps.android.FINISH_NOTIFY_EPISODE";
    public static final String ACTION_CANCEL = "no.rensavo.apps.android.ACTION_CANCEL";
    /**
     * Single shared instance, created on the first get() and handed to both this class's callers
     * and the service.
     */
    private static NotificationRequestHelperManager instance;
    private DataProvider dataProvider;
    private PlaybackController playbackController;
    /**
     * Set only when a Glide load completes and read back by the service through getCurrentBitmap;
     * nothing here clears it.
     */
    private Bitmap currentBitmap;
    /**
     * Whether dataReceiver is currently registered, so the request methods register it at most
     * once and cancel unregisters only a registered receiver.
     */
    private static boolean receiverRegistered;
    private BeatConfig config;
    private VibePlaybackHelper vibePlaybackHelper;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static NotificationRequestHelperManager get() {
        if (instance == null) {
            synchronized (NotificationRequestHelperManager.class) {
                if (instance == null) {
                    instance = new NotificationRequestHelperManager();
                }
            }
        }
        return instance;
    }

    private NotificationRequestHelperManager() {
    }

    /**
     * True from a request until finishNotify; dataReceiver ignores every broadcast while it is
     * false, since it hears all DATA_ARRIVED broadcasts and not only replies to these requests.
     */
    private boolean notificationRequested = false;

    /**
     * The receiver is registered before the data request so the reply cannot arrive while nothing
     * listens; the third argument is the same string that dataReceiver compares against the
     * DataType extra.
     */
    public void requestNotifyTrack(String trackId) {
        notificationRequested = true;
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                    registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
            receiverRegistered = true;
        }
        dataProvider.requestTrack(trackId, "db", "GetTrackV2PlayerNotification");
    }

    /**
     * Same sequence as requestNotifyTrack, for an episode, with the DataType string the episode
     * branch of dataReceiver checks.
     */
    public void requestNotifyEpisode(String episodeId) {
        notificationRequested = true;
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                    registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
            receiverRegistered = true;
        }
        dataProvider.requestEpisode(episodeId, "db", "GetEpisodeV2PlayerNotification");
    }

    /**
     * Unregistering first drops any reply still on its way, then the service is told to remove the
     * notification.
     */
    public void cancel() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                    unregisterReceiver(dataReceiver);
            receiverRegistered = false;
        }
        //Cancel current notification
        Intent intent = new Intent(BeatApp.getAppContext(), PlaybackNotificationService.class);
        intent.setAction(ACTION_CANCEL);
        // From Android O a background app starts the service with startForegroundService, which
        // obliges the service to call startForeground soon; the service's cancel does that before
        // stopping the foreground state.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            BeatApp.getAppContext().startForegroundService(intent);
        } else {
            BeatApp.getAppContext().startService(intent);
        }
    }

    /**
     * Picks the image URL: with the flavor "vibe" and vibe radio playing, the current banner's
     * cover is used in place of the track's; otherwise a track with no cover is notified at once
     * without loading any image.
     */
    private void doNotify(Track track) {
        String bannerUrl;
        if (config.checkFlavor("vibe") && playbackController.isVibeRadioPlaying()) {
            bannerUrl = vibePlaybackHelper.getCurrentBanner().coverUrl;
        } else {
            bannerUrl = track.coverUrl;
            if (!ValidationUtils.present(bannerUrl)) {
                finishNotify(track);
                return;
            }
        }
        // With a cover URL, the notification is sent only once the image is ready. currentBitmap is stored before
        // finishNotify because the service reads it back through getCurrentBitmap.
        GlideApp.with(BeatApp.getAppContext())
                .load(bannerUrl)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(
                            Drawable resource,
                            Transition<? super Drawable> transition
                    ) {
                        currentBitmap = GlideUtils.drawableToBitmap(resource);
                        finishNotify(track);
                    }
                });
    }

    /**
     * Same flow for an episode: with no cover URL finishNotify runs at once, otherwise the
     * notification waits for the Glide load to finish.
     */
    private void doNotify(Episode episode) {
        if (!ValidationUtils.present(episode.coverUrl) || episode.coverUrl.length() <= 0) {
            finishNotify(episode);

        } else {
            GlideApp.with(BeatApp.getAppContext())
                    .load(episode.coverUrl)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(
                                Drawable resource,
                                Transition<? super Drawable> transition
                        ) {
                            currentBitmap = GlideUtils.drawableToBitmap(resource);
                            finishNotify(episode);
                        }
                    });
        }
    }

    /**
     * Receives every "no.rensavo.DATA_ARRIVED" broadcast and picks out replies by their DataType
     * extra.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before any request or after finishNotify cleared the flag end
            // here.
            if (!notificationRequested) {
                return;
            }
            if ("GetTrackV2PlayerNotification".equals(intent.getStringExtra("DataType"))) {
                V2Result<Track> trackV2Result = intent.getParcelableExtra("V2ApiResult");
                // A 404 status calls cancel(), which unregisters this receiver and asks the
                // service to clear the notification.
                if (trackV2Result.status == 404) {
                    NotificationRequestHelperManager.this.cancel();
                }
                // A result with a network error, a request that never ran, or no data posts
                // nothing and leaves notificationRequested set.
                if (trackV2Result.errorRetrofit != null || trackV2Result.webRequestNotExecuted || trackV2Result.data == null) {
                    return;
                }
                final Track track = trackV2Result.data;
                doNotify(track);
            }

            // A broadcast carries one DataType value, so at most one of the two branches runs.
            if ("GetEpisodeV2PlayerNotification".equals(intent.getStringExtra("DataType"))) {
                V2Result<Episode> episodeV2Result = intent.getParcelableExtra("V2ApiResult");
                if (episodeV2Result.status == 404) {
                    NotificationRequestHelperManager.this.cancel();
                }
                if (episodeV2Result.errorRetrofit != null || episodeV2Result.webRequestNotExecuted || episodeV2Result.data == null) {
                    return;
                }
                final Episode episode = episodeV2Result.data;
                doNotify(episode);
            }
        }
    };

    /**
     * Clearing the flag first means further DATA_ARRIVED broadcasts post nothing until the next
     * request; the cast picks the Parcelable overload of putExtra, which the service reads with
     * getParcelableExtra.
     */
    private void finishNotify(Track track) {
        notificationRequested = false;
        Intent intent = new Intent(BeatApp.getAppContext(), PlaybackNotificationService.class);
        intent.setAction(FINISH_NOTIFY_TRACK);
        intent.putExtra(PlaybackNotificationService.EXTRA_TRACK, (Parcelable) track);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            BeatApp.getAppContext().startForegroundService(intent);
        } else {
            BeatApp.getAppContext().startService(intent);
        }
    }

    /**
     * The image is not put in the intent; the service reads it from getCurrentBitmap, so
     * currentBitmap must be stored before this runs.
     */
    private void finishNotify(Episode episode) {
        notificationRequested = false;
        Intent intent = new Intent(BeatApp.getAppContext(), PlaybackNotificationService.class);
        intent.setAction(FINISH_NOTIFY_EPISODE);
        intent.putExtra(PlaybackNotificationService.EXTRA_EPISODE, episode);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            BeatApp.getAppContext().startForegroundService(intent);
        } else {
            BeatApp.getAppContext().startService(intent);
        }
    }

    /**
     * May be null when no cover has loaded yet; the service passes it on to the notification
     * builder as it is.
     */
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    /**
     * Needed before requestNotifyTrack or requestNotifyEpisode, which call the provider directly.
     */
    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setPlaybackController(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    public void setVibePlaybackHelper(VibePlaybackHelper helper) {
        this.vibePlaybackHelper = helper;
    }

    /**
     * Read in doNotify(Track) for the flavor check, before any image is loaded.
     */
    public void setConfig(BeatConfig config) {
        this.config = config;
    }
}
