/*
 * Sends analytics events to Firebase Analytics through static helpers, each of which does nothing
 * unless ENABLED is true. A send method packs an action and a label into a Bundle with
 * EventBuilder and logs it under one of the EVENT_ names, so every Bundle carries the keys
 * "action" and "label". The FirebaseAnalytics instance is created on the first send, using
 * double-checked locking and the application context from BeatApp. Every later call then reuses
 * it. The ACTION_ and LABEL_ constants are values that the helpers fill in themselves or that
 * callers pass in.
 */
package no.rensavo.lib.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import no.rensavo.lib.BeatApp;

public class GAHelper {
    // Enabled only on production version
    public static final boolean ENABLED = BeatApp.isProductionVersion();
    /**
     * Event names passed as the first argument of logEvent; each one groups several actions.
     */
    public static final String EVENT_LOGIN = "LOGIN";
    public static final String EVENT_PLAYER = "PLAYER";
    public static final String EVENT_SEARCH = "SEARCH";
    public static final String EVENT_DOWNLOAD = "DOWNLOAD";
    public static final String EVENT_AUDIO_OUTPUT = "AUDIO_OUTPUT";
    public static final String EVENT_UNEXPECTED_SITUATION = "UNEXPECTED_SITUATION";
    public static final String EVENT_SETTINGS = "SETTINGS";
    // Actions
    public static final String ACTION_LOGIN = "Login";
    public static final String ACTION_LOGOUT = "Logout";
    public static final String ACTION_GET_PASSWORD = "Get password";
    public static final String ACTION_PLAY = "Play";
    public static final String ACTION_PAUSE = "Pause";
    public static final String ACTION_NEXT = "Nex";
    public static final String ACTION_PREV = "Prev";
    public static final String ACTION_SEEK = "Seek to position";
    public static final String ACTION_SHUFFLE_ON = "Shuffle ON";
    public static final String ACTION_SHUFFLE_OFF = "Shuffle OFF";
    public static final String ACTION_REPEAT_OFF = "Repeat OFF";
    public static final String ACTION_REPEAT_ON = "Repeat ON";
    public static final String ACTION_ADD_FAV = "Add to favorites";
    public static final String ACTION_REMOVE_FAV = "Unfavorite";
    public static final String ACTION_SEARCH_SUCCESS = "Search successful";
    public static final String ACTION_SEARCH_NOT_FOUND = "Search - nothing found";
    public static final String ACTION_DOWNLOAD_TRACK = "Download track";
    public static final String ACTION_DOWNLOAD_EPISODE = "Download episode";
    public static final String ACTION_DOWNLOAD_FAILED = "Download failed";
    public static final String ACTION_DOWNLOAD_ALBUM = "Download album";
    public static final String ACTION_DOWNLOAD_PLAYLIST = "Download playlist";
    public static final String ACTION_CHANGED_OUTPUT = "Changed audio output";
    public static final String ACTION_UNEXPECTED_SITUATION = "Unexpected situation";
    public static final String ACTION_SETTINGS_OFFLINE = "Offline mode change";
    public static final String ACTION_SETTINGS_SYNC_NOW = "Synchronize clicked";
    public static final String ACTION_SETTINGS_SYNC_WIFI_CHANGE = "Sync on wi-fi only change";
    public static final String ACTION_SETTINGS_STREAM_WIFI_CHANGE = "Stream on wi-fi only change";
    public static final String ACTION_SETTINGS_DELETE_OFFLINE_FILES = "Delete Offline Tracks clicked";
    // Labels
    public static final String LABEL_SUCCESS = "login success";
    public static final String LABEL_FAILED = "login failed";
    public static final String LABEL_EXPIRED = "login - membership expired";
    /**
     * volatile so that the unlocked read in getTracker sees a fully published instance created on
     * another thread.
     */
    private static volatile FirebaseAnalytics mFirebaseAnalytics;

    private GAHelper() {
    }

    /**
     * Collects parameters into one Bundle. build returns that same Bundle rather than a copy, so
     * each event needs a fresh builder, as every send method here creates.
     */
    private static class EventBuilder {
        private static final String ACTION = "action";
        private static final String LABEL = "label";

        private Bundle params;

        public EventBuilder() {
            params = new Bundle();
        }

        public EventBuilder setAction(String action) {
            params.putString(ACTION, action);
            return this;
        }

        /**
         * A null label is stored as a null value under "label"; sendGeneric and sendSettings pass
         * null here.
         */
        public EventBuilder setLabel(String label) {
            params.putString(LABEL, label);
            return this;
        }

        public Bundle build() {
            return params;
        }
    }

    public static FirebaseAnalytics getTracker() {
        // The volatile field is read once into a local, so the fast path costs a single volatile
        // read and returns the same reference it checked.
        FirebaseAnalytics localInstance = mFirebaseAnalytics;
        if (localInstance == null) {
            // Locks on the FirebaseAnalytics class object. The second null check under the lock
            // stops two threads from each creating an instance.
            synchronized (FirebaseAnalytics.class) {
                localInstance = mFirebaseAnalytics;
                if (localInstance == null) {
                    mFirebaseAnalytics = localInstance = FirebaseAnalytics.getInstance(BeatApp.getAppContext());
                }
            }
        }
        return localInstance;
    }

    /**
     * The label is the caller's result text, such as one of the LABEL_ constants, logged under the
     * login event.
     */
    public static void sendLogin(String loginResult) {
        if (ENABLED) {
            getTracker().logEvent(EVENT_LOGIN, new EventBuilder()
                    .setAction(ACTION_LOGIN)
                    .setLabel(loginResult)
                    .build());
        }
    }

    /**
     * Logout and password requests share the login event name and carry a null label.
     */
    public static void sendLogout() {
        sendGeneric(GAHelper.EVENT_LOGIN, GAHelper.ACTION_LOGOUT);
    }

    public static void sendGetPassword() {
        sendGeneric(GAHelper.EVENT_LOGIN, GAHelper.ACTION_GET_PASSWORD);
    }

    /**
     * String concatenation turns a null track id into "trackID=null" rather than failing.
     */
    public static void sendPlayer(String action, String trackID) {
        if (ENABLED) {
            getTracker().logEvent(EVENT_PLAYER, new EventBuilder()
                    .setAction(action)
                    .setLabel("trackID=" + trackID)
                    .build());
        }
    }

    /**
     * The success flag picks the found or not-found action, and the searched text goes into the
     * label.
     */
    public static void sendSearch(boolean success, String text) {
        if (ENABLED) {
            getTracker().logEvent(EVENT_SEARCH, new EventBuilder()
                    .setAction(success ? GAHelper.ACTION_SEARCH_SUCCESS : GAHelper.ACTION_SEARCH_NOT_FOUND)
                    .setLabel("searched: " + text)
                    .build());
        }
    }

    /**
     * The label prefix records whether the item was removed or downloaded, followed by the
     * caller's id.
     */
    public static void sendDownload(String action, boolean isRemoval, String label) {
        if (ENABLED) {
            getTracker().logEvent(EVENT_DOWNLOAD, new EventBuilder()
                    .setAction(action)
                    .setLabel(isRemoval ? "remove download, id=" + label : "download, id=" + label)
                    .build());
        }
    }

    /**
     * Track and episode failures share one action and differ only in the label prefix.
     */
    public static void sendDownloadTrackFailed(String trackID) {
        if (ENABLED) {
            getTracker().logEvent(EVENT_DOWNLOAD, new EventBuilder()
                    .setAction(ACTION_DOWNLOAD_FAILED)
                    .setLabel("trackID=" + trackID)
                    .build());
        }
    }

    public static void sendDownloadEpisodeFailed(String episodeID) {
        if (ENABLED) {
            getTracker().logEvent(EVENT_DOWNLOAD, new EventBuilder()
                    .setAction(ACTION_DOWNLOAD_FAILED)
                    .setLabel("episodeID=" + episodeID)
                    .build());
        }
    }

    public static void sendOutputChange() {
        sendGeneric(GAHelper.EVENT_AUDIO_OUTPUT, GAHelper.ACTION_CHANGED_OUTPUT);
    }

    /**
     * A null Boolean gives a null label; otherwise the label is "true" or "false".
     */
    public static void sendSettings(String action, Boolean isChecked) {
        if (ENABLED) {
            getTracker().logEvent(EVENT_SETTINGS, new EventBuilder()
                    .setAction(action)
                    .setLabel(isChecked != null ? isChecked.toString() : null)
                    .build());
        }
    }

    public static void sendUnexpectedSituation(String text) {
        if (ENABLED) {
            getTracker().logEvent(EVENT_UNEXPECTED_SITUATION, new EventBuilder()
                    .setAction(ACTION_UNEXPECTED_SITUATION)
                    .setLabel(text)
                    .build());
        }
    }

    /**
     * Shared path for events that need only an action; the label is set to null.
     */
    private static void sendGeneric(String event, String action) {
        if (ENABLED) {
            getTracker().logEvent(event, new EventBuilder()
                    .setAction(action)
                    .setLabel(null)
                    .build());
        }
    }

}
