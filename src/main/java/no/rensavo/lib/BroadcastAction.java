/*
 * Defines the string constants used as action identifiers, a nested Extra class of key strings for
 * the values carried with those actions, and a CustomAction enum with five values. Nothing here
 * runs. A sender and a receiver match only when the strings are equal as whole values, so both
 * sides should use the constant itself and not retyped text.
 */
package no.rensavo.lib;

/**
 * Holds only static constants and two nested types, with no instance state, so there is nothing to
 * create or initialise before use.
 */
public class BroadcastAction {

    /**
     * Each value is the full identifier, and some differ from the constant's name.
     * TRACKS_QUEUE_CHANGED carries TRACK_QUEUE_CHANGED, UPDATE_AUDIO_FORMAT carries AUDIO_FORMAT
     * and ACTION_MOVE_STORAGE carries MOVE_STORAGE. LOGOUT and USER_LOG_IN use a different prefix
     * from all the others. A receiver that matches on text typed from the constant's name, or on
     * the shared prefix, would miss these actions.
     */
    public static final String
            SHOW_DIALOG = "no.rensavo.SHOW_DIALOG",

    LOGIN = "no.rensavo.LOGIN",

    LOGOUT = "no.neat.LOGOUT",

    USER_LOG_IN = "no.neat.USER_LOG_IN",

    GROUP_OF_RELEASES_UPDATED = "no.rensavo.GROUP_OF_RELEASES_UPDATED",

    PLAYBACK = "no.rensavo.PLAYBACK",

    PROGRAM_FETCHED = "no.rensavo.PROGRAM_FETCHED",

    PROGRAM_FETCHED_UPDATED = "no.rensavo.PROGRAM_FETCHED_UPDATED",

    RUNTIME_LOG_UPDATE = "no.rensavo.RUNTIME_LOG_UPDATE",

    VIBE_RADIO_ACTIONS = "no.rensavo.VIBE_RADIO_ACTIONS",

    UPDATE_PLAYER_UI = "no.rensavo.UPDATE_PLAYER_UI",

    SET_PLAYER_UI_ENABLED = "no.rensavo.SET_PLAYER_UI_ENABLED",

    HIDE_VIDEO_PLAYER = "no.rensavo.HIDE_VIDEO_PLAYER",

    HIDE_PLAYER = "no.rensavo.HIDE_PLAYER",

    ALL_REQUESTS_CANCELLED = "no.rensavo.ALL_REQUESTS_CANCELLED",

    TRACKS_QUEUE_CHANGED = "no.rensavo.TRACK_QUEUE_CHANGED",

    END_OF_LAST_TRACK = "no.rensavo.END_OF_LAST_TRACK",

    SYNC = "no.rensavo.SYNC",

    DELETE = "no.rensavo.DELETE",

    OFFLINE_SYNC = "no.rensavo.OFFLINE_SYNC",

    DATA_MODIFIED = "no.rensavo.DATA_MODIFIED",

    UPDATE_EPISODE_DOWNLOAD_PROGRESS = "no.rensavo.UPDATE_EPISODE_DOWNLOAD_PROGRESS",

    UPDATE_TRACK_DOWNLOAD_PROGRESS = "no.rensavo.UPDATE_TRACK_DOWNLOAD_PROGRESS",

    UPDATE_PROGRESS_LOCAL = "no.rensavo.UPDATE_PROGRESS_LOCAL",

    UPDATE_PROGRESS_SENT = "no.rensavo.UPDATE_PROGRESS_SENT",

    CONNECTIVITY_CHANGED = "no.rensavo.CONNECTIVITY_CHANGED",

    REFRESH_END = "no.rensavo.REFRESH_END",

    SEARCH_REQUESTED = "no.rensavo.SEARCH_REQUESTED",

    DATA_ARRIVED = "no.rensavo.DATA_ARRIVED",

    SEARCH_RESULT = "no.rensavo.SEARCH_RESULT",

    FORCE_UPDATE_PLAYER = "no.rensavo.FORCE_UPDATE_PLAYER",

    UPDATE_COINS = "no.rensavo.UPDATE_COINS",

    SHOW_CHANGE_STREAM_PREF_DIALOG = "no.rensavo.SHOW_CHANGE_STREAM_PREF_DIALOG",

    SHOW_CHANGE_DOWNLOAD_PREF_DIALOG = "no.rensavo.SHOW_CHANGE_DOWNLOAD_PREF_DIALOG",

    HEADSET = "no.rensavo.HEADSET",

    PLAY_BACK_CONTROLLER_RADIO_CHANGE = "no.rensavo.PLAY_BACK_CONTROLLER_RADIO_CHANGE",

    PLAY_BACK_CONTROLLER_LOCAL_CHANGE = "no.rensavo.PLAY_BACK_CONTROLLER_LOCAL_CHANGE",

    SHOW_NO_INET_CONNECTION_DOWNLOAD_QUEUE = "no.rensavo.SHOW_NO_INET_CONNECTION_DOWNLOAD_QUEUE",

    SHOW_NO_INET_CONNECTION = "no.rensavo.SHOW_NO_INET_CONNECTION",

    SHOW_CHANGE_OFFLINE_PREF_DIALOG = "no.rensavo.SHOW_CHANGE_OFFLINE_PREF_DIALOG",

    REDIRECTED_FROM_MIGRATION = "no.rensavo.REDIRECTED_FROM_MIGRATION",

    PLAY_VIDEO = "no.rensavo.PLAY_VIDEO",

    SHOW_END_OF_BOOK_SCREEN = "no.rensavo.SHOW_END_OF_BOOK_SCREEN",

    UPDATE_AUDIO_FORMAT = "no.rensavo.AUDIO_FORMAT",

    SHOW_ERROR_AND_CLOSE_PLAYER = "no.rensavo.SHOW_ERROR_AND_CLOSE_PLAYER",

    INIT_SLIDE_MENU = "no.rensavo.INIT_SLIDE_MENU",

    USED_STORAGE_CALCULATED = "no.rensavo.USED_STORAGE_CALCULATED",

    ACTION_MOVE_STORAGE = "no.rensavo.MOVE_STORAGE",

    CHARGE = "no.rensavo.CHARGE",

    USER_PREF_UPDATED = "no.rensavo.USER_PREF_UPDATED",

    OPEN_SIGN_IN_SCREEN = "no.rensavo.OPEN_SIGN_IN_SCREEN",

    OPEN_SUBSCRIPTIONS_SCREEN = "no.rensavo.OPEN_SUBSCRIPTIONS_SCREEN";

    /**
     * Declared as a non-static inner class, but every member is a compile-time constant, so it is
     * read as BroadcastAction.Extra.NAME without any instance of either class.
     */
    public class Extra {

        /**
         * BOOLEAN_FLAG and PROGRESS are generic keys, so what their value means depends on which
         * action it travels with.
         */
        public static final String BOOLEAN_FLAG = "BooleanFlag";

        public static final String PROGRESS = "Progress";

        public static final String GROUP_OF_RELEASES = "GroupOfReleases";

        public static final String TRACK_ID = "TrackId";

        /**
         * The value is "AlbumId", the same text as IntentExtra.RELEASE_ID. TRACK_ID, PLAYLIST_ID,
         * GROUP_ID, ARTIST_ID, USER_ID and EPISODE_ID also equal their IntentExtra counterparts,
         * so a value stored under one class's key is found with the other's.
         */
        public static final String RELEASE_ID = "AlbumId";

        public static final String RADIO_OBJECT = "RadioObject";

        public static final String LOCAL_OBJECT = "LocalObject";

        public static final String DATA_TYPE = "DataType";

        public static final String SEARCH_QUERY = "SearchQuery";

        /**
         * Five separate keys, one per result kind named in the key, so each kind is stored and
         * read on its own, and a reader needs the exact key for each kind it wants.
         */
        public static final String SEARCH_RESULT_EVENT_ALBUMS = "SearchResultEventAlbums";

        public static final String SEARCH_RESULT_EVENT_TRACKS = "SearchResultEventTracks";

        public static final String SEARCH_RESULT_EVENT_PLAYLISTS = "SearchResultEventPlaylists";

        public static final String SEARCH_RESULT_EVENT_USERS = "SearchResultEventUsers";

        public static final String SEARCH_RESULT_EVENT_ARTISTS = "SearchResultEventArtists";

        public static final String VIBE_RADIO_ACTION = "VibeRadioAction";

        public static final String HEADSET_EVENT = "HeadsetEvent";

        public static final String CHARGE_EVENT = "ChargeEvent";

        public static final String OFFLINE_SYNC_EVENT = "OfflineSyncEvent";

        public static final String SYNC_EVENT = "SyncEvent";

        public static final String LOGIN_EVENT = "LoginEvent";

        /**
         * These short DELETE_* keys are different text from the prefixed DIALOG_DELETE_* keys
         * below, and the two sets are not interchangeable.
         */
        public static final String DELETE_PLAYLIST = "DeletePlaylist";

        public static final String IS_FAVORITE = "IsFavorite";

        public static final String PLAYLIST_ID = "PlaylistId";

        public static final String DELETE_TRACK = "DeleteTrack";

        public static final String DELETE_ALBUM = "DeleteAlbum";

        /**
         * This is "Title" with a capital T, while IntentExtra.TITLE is "title". Keys are compared
         * case-sensitively, so the two never match.
         */
        public static final String TITLE = "Title";

        public static final String IS_SD_CARD = "IsSDCard";

        public static final String USED_STORAGE_SIZE = "UsedStorage";

        public static final String ACTIVE_PLAY_NOW = "ActivePlayNow";

        /**
         * From here on, the keys carry the "no.rensavo." prefix that the action strings use. The
         * short keys above do not. Changing a value on one side only breaks the match.
         */
        public static final String DIALOG_TYPE = "no.rensavo.DIALOG_TYPE";

        public static final String DIALOG_OPTIONS = "no.rensavo.DIALOG_OPTIONS";

        public static final String DIALOG_BILLING_TRACK = "no.rensavo.DIALOG_BILLING_TRACK";

        public static final String DIALOG_NO_SUBSCRIPTION = "no.rensavo.DIALOG_NO_SUBSCRIPTION";

        public static final String DIALOG_BILLING_ALBUM = "no.rensavo.DIALOG_BILLING_ALBUM";

        public static final String DIALOG_REFRESH = "no.rensavo.DIALOG_REFRESH";

        public static final String DIALOG_VISITOR_SIGN_IN = "no.rensavo.DIALOG_VISITOR_SIGN_IN";

        public static final String DIALOG_DELETE_PLAYLIST = "no.rensavo.DIALOG_DELETE_PLAYLIST";

        public static final String DIALOG_DELETE_TRACK = "no.rensavo.DIALOG_DELETE_TRACK";

        public static final String DIALOG_DELETE_ALBUM = "no.rensavo.DIALOG_DELETE_ALBUM";

        public static final String LOGOUT_TYPE = "no.rensavo.LOGOUT_TYPE";

        /**
         * CUSTOM_ACTION and every key after it are short and unprefixed again, so only DIALOG_TYPE
         * through LOGOUT_TYPE carry the prefix.
         */
        public static final String CUSTOM_ACTION = "CustomAction";

        public static final String REDIRECT_URL = "RedirectUrl";

        public static final String ERROR_DATA = "ErrorData";

        /**
         * These values keep a V2 marker that some constant names leave out; for example
         * DATA_REQUEST_PAYLOAD is "V2RequestPayload". DATA_V2_RESULT and DATA_V2_RESULT_2 are two
         * distinct keys.
         */
        public static final String DATA_REQUEST_PAYLOAD = "V2RequestPayload";

        public static final String DATA_V2_RESULT = "V2ApiResult";

        public static final String DATA_V2_RESULT_2 = "V2ApiResult2";

        public static final String DATA_SOURCE_TYPE = "V2DataSourceType";

        public static final String PLAYBACK_EVENT = "PlaybackEvent";

        public static final String HIDE_PLAYER_REASON = "HidePlayerReason";

        public static final String ARTIST_ID = "ArtistId";

        public static final String GROUP_ID = "GroupId";

        public static final String USER_ID = "UserId";

        public static final String EPISODE_ID = "EpisodeId";
    }

    /**
     * Five constants with no fields or methods. ordinal() follows declaration order, from 0 for
     * SHUFFLE_PLAY to 4 for ADD_TO_PLAYLIST, so inserting a value shifts the ordinals of those
     * after it.
     */
    public enum CustomAction {
        SHUFFLE_PLAY,
        PLAY_NOW,
        PLAY_NEXT,
        PLAY_LATER,
        ADD_TO_PLAYLIST

    }
}
