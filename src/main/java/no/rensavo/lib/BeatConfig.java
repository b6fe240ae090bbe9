/*
 * Reads one build's settings from its resources once, in the constructor, into final fields that
 * the getters return unchanged, and builds the playback notification from them. The notification's
 * buttons are broadcasts limited to this package, and each carries the flavor read here. The
 * play/pause button and the small icon reflect PlaybackController's state at the moment of
 * building, so the notification must be built again to show a later state.
 */
package no.rensavo.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;

import co.gpmusic.R;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.playback.notification.PlaybackNotificationService;

/**
 * The settings of one build. They are read once, from the config resources
 * (res/values/config.xml), through the Context passed in.
 */
public class BeatConfig {

    /**
     * Id of the channel created in buildNotification on Android 8.0 and later. The builder posts
     * to the same id, so the two must stay equal.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "playback";

    /**
     * Holds the application context rather than the one passed in, so an activity passed in is not
     * kept alive by this object.
     */
    private final Context context;
    /**
     * Compared in checkFlavor, and sent with every notification broadcast as CURRENT_FLAVOR.
     */
    private final String flavor;
    private final String serverUrlV2;
    private final String apiV2XClientId;
    private final String apiV2ClientSecret;
    private final String xCountry;
    private final String currency;
    private final String tapadUrl;
    private final String authority;
    private final int modeSearch;
    private final String hockeyAppId;
    private final long dataUpdateInterval;
    private final boolean billingActivate;
    private final boolean testVersion;
    private final int dialogThemeId;

    /**
     * Each lookup throws Resources.NotFoundException if the build lacks that entry, so every value
     * read here must be defined in the build's resources.
     */
    public BeatConfig(Context context) {
        this.context = context.getApplicationContext();
        Resources res = context.getResources();
        flavor = res.getString(R.string.config_flavor);
        serverUrlV2 = res.getString(R.string.config_server_url_v2);
        apiV2XClientId = res.getString(R.string.config_api_v2_client_id);
        apiV2ClientSecret = res.getString(R.string.config_api_v2_client_secret);
        xCountry = res.getString(R.string.config_x_country);
        currency = res.getString(R.string.config_currency);
        tapadUrl = res.getString(R.string.config_tapad_url);
        authority = res.getString(R.string.config_search_authority);
        modeSearch = res.getInteger(R.integer.config_search_mode);
        hockeyAppId = res.getString(R.string.config_hockey_app_id);
        // Read as an int and widened, so the interval in milliseconds can be at most
        // Integer.MAX_VALUE, about 24.8 days.
        dataUpdateInterval = res.getInteger(R.integer.config_data_update_interval);
        billingActivate = res.getBoolean(R.bool.config_billing_active);
        testVersion = res.getBoolean(R.bool.config_test_version);
        // The setting holds a reference to a style; read unresolved, its data is the style's id.
        TypedValue theme = new TypedValue();
        res.getValue(R.integer.config_dialog_theme, theme, false);
        dialogThemeId = theme.data;
    }

    /**
     * True when this build's flavor is one of the given ones. A null flavor matches nothing.
     */
    public boolean checkFlavor(String... flavors) {
        // With no arguments the loop never runs and the result is false. For example, with flavor
        // "a", checkFlavor("b", "a") returns true on the second element.
        for (String f : flavors) {
            if (flavor.equals(f))
                return true;
        }
        return false;
    }

    /**
     * Base URL of the v2 API, ending in "/v2/".
     */
    public String getServerUrlV2() {
        return serverUrlV2;
    }

    public String getApiV2XClientId() {
        return apiV2XClientId;
    }

    public String getApiV2ClientSecret() {
        return apiV2ClientSecret;
    }

    public String getxCountry() {
        return xCountry;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Base URL of the Tapad API, ending in "/".
     */
    public String getTapadUrl() {
        return tapadUrl;
    }

    /**
     * Authority of the recent search suggestions provider.
     */
    public String getAuthority() {
        return authority;
    }

    /**
     * Mode of the recent search suggestions provider (SearchRecentSuggestionsProvider.DATABASE_MODE_*).
     */
    public int getModeSearch() {
        return modeSearch;
    }

    public String getHockeyAppId() {
        return hockeyAppId;
    }

    /**
     * Milliseconds after which the data is refreshed.
     */
    public long getDataUpdateInterval() {
        return dataUpdateInterval;
    }

    public boolean isBillingActivate() {
        return billingActivate;
    }

    public boolean isTestVersion() {
        return testVersion;
    }

    public int getDialogThemeId() {
        return dialogThemeId;
    }

    /**
     * The track's title becomes the notification title and its artistTitle the text line.
     */
    public Notification buildNotification(Bitmap bitmap, Track track) {
        return buildNotification(bitmap, track.title, track.artistTitle);
    }

    /**
     * Episodes have no second line, because the text is null.
     */
    public Notification buildNotification(Bitmap bitmap, Episode episode) {
        return buildNotification(bitmap, episode.title, null);
    }

    /**
     * The playback notification: previous, play or pause, next and exit buttons, each sending the
     * matching PLAYBACK_NOTIFICATION_* broadcast with this flavor, which PlayerService handles.
     * The play/pause button shows and sends the opposite of the current playing state.
     */
    private Notification buildNotification(Bitmap bitmap, String title, String text) {
        // Channels exist only from Android 8.0. Creating a channel whose id already exists does
        // not fail, so it is done on every build rather than once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        // Read once here, so the small icon, the play/pause icon and the extra sent by that button
        // all use the same state.
        boolean playing = PlaybackController.get().isPlaying();
        // Created once because the same PendingIntent serves both the exit action and the
        // MediaStyle cancel button.
        PendingIntent exit = playbackIntent(PlaybackNotificationService.ACTION_EXIT, 0, 3);

        // SINGLE_TOP together with CLEAR_TOP brings an existing HomeActivity forward and closes
        // the activities above it, instead of stacking a new one.
        Intent open = new Intent(context, HomeActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 here does not clash with the broadcast that also uses 0, because activity
        // and broadcast PendingIntents are kept apart.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, pendingIntentFlags());

        // The compact view shows actions 0, 1 and 2 in the order they are added: previous,
        // play/pause and next. Exit appears only in the expanded view and as the cancel button.
        return new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setLargeIcon(bitmap)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .addAction(android.R.drawable.ic_media_previous, null,
                        playbackIntent(PlaybackNotificationService.ACTION_PREV, 0, 0))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play, null,
                        playbackIntent(PlaybackNotificationService.ACTION_PLAYPAUSE,
                                playing ? PlaybackNotificationService.EXTRA_PAUSE : PlaybackNotificationService.EXTRA_PLAY, 1))
                .addAction(android.R.drawable.ic_media_next, null,
                        playbackIntent(PlaybackNotificationService.ACTION_NEXT, 0, 2))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, null, exit)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0, 1, 2)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(exit))
                .build();
    }

    /**
     * A broadcast to this app only, with the action extra (when not 0) and this flavor.
     */
    private PendingIntent playbackIntent(String action, int extra, int requestCode) {
        // The action alone tells which button was pressed; the extra matters only for play/pause.
        Intent intent = new Intent(action);
        // Setting the package means only receivers inside this app get the broadcast.
        intent.setPackage(context.getPackageName());
        // A value of 0 stands for no extra, so the previous, next and exit intents carry only the
        // flavor.
        if (extra != 0)
            intent.putExtra(PlaybackNotificationService.EXTRA, extra);
        intent.putExtra(PlaybackNotificationService.CURRENT_FLAVOR, flavor);
        // Extras are not part of a PendingIntent's identity. With FLAG_UPDATE_CURRENT, a rebuild
        // with the same action and request code reuses the PendingIntent and replaces its extras,
        // which is how the play/pause button switches between EXTRA_PLAY and EXTRA_PAUSE.
        return PendingIntent.getBroadcast(context, requestCode, intent, pendingIntentFlags());
    }

    /**
     * FLAG_IMMUTABLE exists from Android 6.0, and from Android 12 it or FLAG_MUTABLE must be
     * given. It is therefore added wherever the platform knows it.
     */
    private static int pendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
