/*
 * Service that shows or removes the playback notification when started by
 * NotificationRequestHelperManager. onStartCommand switches on the intent action: the two finish
 * actions take the track or episode from the intent and the cover image from the shared manager,
 * then have BeatConfig build the notification posted under NOTIFICATION_ID, and the cancel action
 * removes it. From Android O the notification goes through startForeground, which also meets the
 * duty of a service started by startForegroundService to enter the foreground; older versions post
 * and cancel through NotificationManager. Binding is not offered.
 */
package no.rensavo.lib.playback.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BeatConfig;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.RuntimeLogger;

public class PlaybackNotificationService extends Service {
    public static final String ACTION_NEXT = "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_NEXT";
    public static final String ACTION_PLAYPAUSE = "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_PLAYPAUSE";
    public static final String ACTION_PREV = "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_PREV";
    public static final String ACTION_EXIT = "no.rensavo.apps.android.PLAYBACK_NOTIFICATION_EXIT";

    public static final String EXTRA = "actionExtra";
    public static final String EXTRA_TRACK = "actionExtraTrack";
    public static final String EXTRA_EPISODE = "actionExtraEpisode";
    public static final String CURRENT_FLAVOR = "flavor";
    public static final int EXTRA_PLAY = 1;
    public static final int EXTRA_PAUSE = 2;

    private NotificationRequestHelperManager notificationRequestHelperManager;
    private BeatConfig config;
    /**
     * One id for both the foreground and the plain notify paths, so each new track or episode
     * replaces the previous notification and the pre-O cancel removes it.
     */
    public static final int NOTIFICATION_ID = 2;

    public PlaybackNotificationService() {
        // Both fields come from shared accessors, so this service reads the same currentBitmap the
        // manager wrote.
        notificationRequestHelperManager = NotificationRequestHelperManager.get();
        config = BeatApp.config();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service after killing it; nothing is
        // done then.
        if (intent != null) {
            final String action = intent.getAction();
            // Every intent sent here needs an action, since a switch on a null String throws a
            // NullPointerException.
            switch (action) {
                case NotificationRequestHelperManager.FINISH_NOTIFY_TRACK:
                    Track track = intent.getParcelableExtra(EXTRA_TRACK);
                    finishNotify(notificationRequestHelperManager.getCurrentBitmap(), track);
                    break;
                case NotificationRequestHelperManager.FINISH_NOTIFY_EPISODE:
                    Episode episode = intent.getParcelableExtra(EXTRA_EPISODE);
                    finishNotify(notificationRequestHelperManager.getCurrentBitmap(), episode);
                    break;
                case NotificationRequestHelperManager.ACTION_CANCEL:
                    cancel();
                    break;
                default:
                    break;
            }
        }
        // The default return asks the system to restart the service after it is killed, which is
        // how a null intent can arrive.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * From O the service may have been started by startForegroundService, so it briefly enters the
     * foreground with an empty notification on its own channel and stopForeground(true) then
     * leaves that state and removes it; before O it just cancels NOTIFICATION_ID.
     */
    private void cancel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String notificationChannelId = "my_app";  // The id of the channel.
            String chanelName = "MyApp";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel is created on every cancel; creating a channel with an existing id is
            // allowed by the platform.
            NotificationChannel chan = new NotificationChannel(notificationChannelId, chanelName, importance);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(chan);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId);
            startForeground(1, notificationBuilder.setContentTitle("")
                    .setContentText("").build());
            stopForeground(true);
        } else {
            NotificationManager notificationManager = (NotificationManager) BeatApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * The bitmap may be null when no cover was loaded; on O and later startForeground both posts
     * the notification and keeps the service in the foreground.
     */
    private void finishNotify(Bitmap bitmap, Track track) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, config.buildNotification(bitmap, track));
        } else {
            NotificationManager notificationManager = (NotificationManager) BeatApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, config.buildNotification(bitmap, track));
        }
        RuntimeLogger.add("Notification sent, track=" + track.title, false);
    }

    /**
     * Same as the track version, built with the episode and logged with its title.
     */
    private void finishNotify(Bitmap bitmap, Episode episode) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, config.buildNotification(bitmap, episode));
        } else {
            NotificationManager notificationManager = (NotificationManager) BeatApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, config.buildNotification(bitmap, episode));
        }
        RuntimeLogger.add("Notification sent, episode=" + episode.title, false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
