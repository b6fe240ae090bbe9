/*
 * Wraps the Facebook App Events logger behind an eagerly created singleton and turns app actions
 * into named events with string parameters. init must run first: it creates the logger and sets
 * isInitialized. The playback, video, share, skip, download, favorite, search and show methods
 * return silently before init, while the registration, subscription, login and logout methods call
 * the logger directly and so need init to have run. Play and pause go through playPauseAudio,
 * which always adds the source and adds entity type and id only when both are given.
 */
package no.rensavo.lib.utils;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FBEventManager {
    /**
     * Created when the class loads, so get() needs no locking.
     */
    private static FBEventManager instance = new FBEventManager();
    /**
     * Set only by init; the guarded methods log nothing while it is false.
     */
    private boolean isInitialized = false;
    private AppEventsLogger logger;
    public static final String ARTIST = "artist";
    public static final String RELEASE = "release";
    public static final String TRACK = "track";
    public static final String MEDIA_BUTTONS = "media_buttons";
    public static final String PLAYLIST = "playlist";
    public static final String FULLSCREEN = "fullscreen";
    public static final String LOCK_SCREEN = "lock_screen";
    public static final String MINI = "mini";
    public static final String NOTIFICATION = "notification";
    public static final String UI_ITEM = "ui_item";


    private static final String KEY_SOURCE_TYPE = "source_type";
    private static final String KEY_ENTITY_TYPE = "entity_type";
    private static final String KEY_ENTITY_ID = "entity_id";

    /**
     * Marker annotations with source retention and no members, so they document the expected
     * constants but nothing checks which strings are passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface InteractionSource {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface InteractionEntity {
    }


    private FBEventManager() {
    }

    public static FBEventManager get() {
        return instance;
    }

    /**
     * Each call replaces the logger with a new one built from ctx.
     */
    public void init(Context ctx) {
        isInitialized = true;
        logger = AppEventsLogger.newLogger(ctx);
    }

    public void completeRegistration() {
        logger.logEvent("Registration complete");
    }

    public void subscribeDaily() {
        logger.logEvent("Subscription daily");
    }

    /**
     * value becomes the event's numeric value, while order id and currency go into the fb_order_id
     * and fb_currency parameters.
     */
    public void subscribe(String orderId, String currency, double value) {
        Bundle args = new Bundle();
        args.putString("fb_order_id", orderId);
        args.putString("fb_currency", currency);
        logger.logEvent("Subscribe", value, args);
    }

    public void subscribeWeekly() {
        logger.logEvent("Subscription weekly");
    }

    public void subscribeMonthly() {
        logger.logEvent("Subscription monthly");
    }

    public void completeRegistrationDaily() {
        logger.logEvent("Registration complete: Daily");
    }

    public void login() {
        logger.logEvent("login");
    }

    public void logout() {
        logger.logEvent("logout");
    }


    public void completeRegistrationWeekly() {
        logger.logEvent("Registration complete: Weekly");
    }

    public void completeRegistrationMonthly() {
        logger.logEvent("Registration complete: Monthly");
    }
    /**
     * Short forms for interactions with no entity; the nulls passed on keep the entity parameters
     * out of the event.
     */
    public void playAudio(@InteractionSource String source) {
        playAudio(source, null, null);
    }

    public void pauseAudio(@InteractionSource String source) {
        pauseAudio(source, null, null);
    }

    public void playAudio(@InteractionSource String source, @InteractionEntity String entity, String entityId) {
        playPauseAudio(source, entity, entityId, true);
    }

    public void pauseAudio(@InteractionSource String source, @InteractionEntity String entity, String entityId) {
        playPauseAudio(source, entity, entityId, false);
    }

    /**
     * source is put even when null, entity type and id are added only if both are non-null, and
     * the event is named "Play click" or "Pause click" by isPlay.
     */
    private void playPauseAudio(@InteractionSource String source, @InteractionEntity String entity, String entityId, boolean isPlay) {
        if (!isInitialized) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(KEY_SOURCE_TYPE, source);
        if (entity != null && entityId != null) {
            args.putString(KEY_ENTITY_TYPE, entity);
            args.putString(KEY_ENTITY_ID, entityId);
        }
        logger.logEvent((isPlay ? "Play" : "Pause") + " click", args);
    }

    /**
     * Sends only the entity id, with no source or entity type.
     */
    public void playVideo(String entityId) {
        if (!isInitialized) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(KEY_ENTITY_ID, entityId);
        logger.logEvent("Play video", args);
    }

    public void share(@InteractionEntity String entity, String entityId) {
        if (!isInitialized) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(KEY_ENTITY_TYPE, entity);
        args.putString(KEY_ENTITY_ID, entityId);
        logger.logEvent("Share", args);
    }

    /**
     * Records only where the skip came from, with no entity.
     */
    public void switchToNext(@InteractionSource String source) {
        if (!isInitialized) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(KEY_SOURCE_TYPE, source);
        logger.logEvent("Switch to next", args);
    }

    public void download(@InteractionEntity String entity, String entityId) {
        if (!isInitialized) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(KEY_ENTITY_TYPE, entity);
        args.putString(KEY_ENTITY_ID, entityId);
        logger.logEvent("Download", args);
    }

    public void favorite(@InteractionEntity String entity, String entityId) {
        if (!isInitialized) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(KEY_ENTITY_TYPE, entity);
        args.putString(KEY_ENTITY_ID, entityId);
        logger.logEvent("Favorite", args);
    }

    public void downloadRemove(@InteractionEntity String entity, String entityId) {
        if (!isInitialized) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(KEY_ENTITY_TYPE, entity);
        args.putString(KEY_ENTITY_ID, entityId);
        logger.logEvent("Remove download", args);
    }

    public void favoriteRemove(@InteractionEntity String entity, String entityId) {
        if (!isInitialized) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(KEY_ENTITY_TYPE, entity);
        args.putString(KEY_ENTITY_ID, entityId);
        logger.logEvent("Remove favorite", args);
    }

    /**
     * Logs the event with an empty parameter bundle.
     */
    public void search() {
        if (!isInitialized) {
            return;
        }

        Bundle args = new Bundle();
        logger.logEvent("Search", args);
    }

    public void showPlaylist(String entityId) {
        if (!isInitialized) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(KEY_ENTITY_ID, entityId);
        logger.logEvent("Show playlist", args);
    }

    public void showArtist(String entityId) {
        if (!isInitialized) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(KEY_ENTITY_ID, entityId);
        logger.logEvent("Show artist", args);
    }

    public void showRelease(String entityId) {
        if (!isInitialized) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(KEY_ENTITY_ID, entityId);
        logger.logEvent("Show release", args);
    }
}
