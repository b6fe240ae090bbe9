/*
 * Reads and writes user settings and player state through Android SharedPreferences, using static
 * methods only. Most values live in the app's default preferences, reached through
 * BeatApp.getAppContext(). Shuffle, repeat, queue position and pre-shuffle position live in a
 * separate file named by PLAYER_SETTINGS. Every setter commits with apply(): the write reaches
 * disk later, but reads in the same process see it at once. Play queues are stored as Gson JSON
 * under numbered keys, and several int settings are indexes into resource string arrays, where -1
 * means "not chosen".
 */
package no.rensavo.lib.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.utils.Logger;

/**
 * Holds no instance state, and each call fetches the preferences again, so BeatApp must have its
 * context set before any method here runs.
 */
public class UserPrefs {

    /**
     * Public keys like this one can be passed straight to putBoolean/getBoolean by callers that
     * have no dedicated accessor.
     */
    public static final String KEY_EDIT_PLAYLIST_EXPLANATION_SHOWN = "keyEditPlaylistExplanationShown";
    /**
     * The stored key text differs from the constant's name; changing the text would orphan values
     * already saved under the old key.
     */
    private static final String PREF_KEY_DOWNLOAD_ONLY_ON_WIFI = "prefKeySyncOnlyOnWifi";
    private static final String PREF_KEY_STREAM_ONLY_ON_WIFI = "prefKeyStreamOnlyOnWifi";
    public static final String PREF_KEY_OFFLINE_MODE = "prefKeyOfflineMode";
    public static final String PREF_KEY_PRIVATE_PROFILE = "prefKeyPrivateProfile";
    public static final String PREF_KEY_CHANGES_BASE_ID = "prefChangesBaseId";
    public static final String PREF_KEY_RUNTIME_LOGGING = "prefKeyRuntimeLogging";
    public static final String PREF_SETTING_STRIP_ICON = "icon";
    public static final String PREF_SETTING_STRIP_TITLE = "title";
    /**
     * Name of the separate preferences file that the player-state accessors open with mode 0; keys
     * written there are not visible through the default preferences.
     */
    private static final String PLAYER_SETTINGS = "AppState";
    private static final String PREF_KEY_SHUFFLE = "shuffle";
    private static final String PREF_KEY_REPEAT_EXTENDED = "repeat_extended";
    private static final String PREF_KEY_POSITION_QUEUE = "position_queue";
    private static final String PREF_KEY_LANGUAGE = "prefKeyLanguage";
    private static final String PREF_KEY_LAUNCH_SCREEN = "prefKeyLaunchScreen";
    private static final String PREF_KEY_TAB_STRIP = "prefKeyTabStrip";
    private static final String PREF_KEY_ON_SD_CARD = "prefKeySDcard";
    private static final String PREF_KEY_QUEUE = "prefKeyQueue";
    private static final String PREF_KEY_COINS = "prefKeyCoins";
    private static final String PREF_KEY_AUDIO_FORMAT = "prefAudioFormat";
    private static final String PREF_KEY_POSITION_BEFORE_SHUFFLE = "prefPosShuffle";
    private static final String PREF_KEY_SEEK_TYPE = "prefSeekType";
    private static final String PREF_KEY_BEAT_THEME = "prefBeatTheme";
    private static final String PREF_KEY_COOKIE = "prefCookie";
    private static final String PREF_KEY_SELECTED_ICON = "prefSelectedIcon";
    private static final String PREF_KEY_DEV_MENU_ENABLED = "prefDevMenuEnabled";

    /**
     * Generic boolean write to the default preferences file; the named switch and reset methods
     * below all funnel through it.
     */
    public static void putBoolean(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).edit().putBoolean(key, value).apply();
    }

    /**
     * The default is returned only when the key has never been written; a stored false wins over a
     * true default.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).getBoolean(key, defaultValue);
    }

    public static void switchOfflineMode(boolean checked) {
        putBoolean(PREF_KEY_OFFLINE_MODE, checked);
    }

    public static boolean getOfflineMode() {
        return getBoolean(PREF_KEY_OFFLINE_MODE, false);
    }

    public static void switchStreamWiFi(boolean checked) {
        putBoolean(PREF_KEY_STREAM_ONLY_ON_WIFI, checked);
    }

    public static void switchSyncWifi(boolean checked) {
        putBoolean(PREF_KEY_DOWNLOAD_ONLY_ON_WIFI, checked);
    }

    /**
     * Resets the toggles and empties queues 1 and 2. The Wi-Fi defaults depend on the build
     * flavor, and the two flavor lists differ. For flavor "djf", stream-only is written false
     * while download-only is written true; for "vibe" both are written false.
     */
    public static void setDefaultValues() {
        putBoolean(PREF_KEY_OFFLINE_MODE, false);
        putBoolean(PREF_KEY_STREAM_ONLY_ON_WIFI, !BeatApp.config().checkFlavor("gp", "djf", "splash", "vibe"));
        putBoolean(PREF_KEY_DOWNLOAD_ONLY_ON_WIFI, !BeatApp.config().checkFlavor("gp", "splash", "vibe"));
        putBoolean(PREF_KEY_PRIVATE_PROFILE, false);
        putBoolean(PREF_KEY_RUNTIME_LOGGING, false);
        // An empty list serializes to "[]", so getQueue later yields an empty list rather than
        // falling back to the missing-key path.
        setQueue(new ArrayList<TrackInfo>(), 2);
        setQueue(new ArrayList<TrackInfo>(), 1);

    }

    /**
     * The flavor-based fallback only applies before anything is stored, for example before
     * setDefaultValues or switchStreamWiFi has run. For flavor "gp" it yields false.
     */
    public static boolean getPrefCanStreamOnlyWifi() {
        return getBoolean(PREF_KEY_STREAM_ONLY_ON_WIFI, !BeatApp.config().checkFlavor("djf", "gp", "splash", "vibe"));
    }

    /**
     * Uses the same four-flavor fallback as the streaming setting, unlike the three-flavor value
     * that setDefaultValues writes.
     */
    public static boolean getPrefCanDownloadOnlyWIfi() {
        return getBoolean(PREF_KEY_DOWNLOAD_ONLY_ON_WIFI, !BeatApp.config().checkFlavor("djf", "gp", "splash", "vibe"));

    }


    /**
     * Returns "none" when no repeat mode has been saved in the player-state file.
     */
    public static String getPlayerRepeat() {
        return BeatApp.getAppContext().getSharedPreferences(PLAYER_SETTINGS, 0).getString(PREF_KEY_REPEAT_EXTENDED, "none");
    }

    public static void setPlayerRepeat(String repeat) {
        SharedPreferences.Editor editor = BeatApp.getAppContext().getSharedPreferences(PLAYER_SETTINGS, 0).edit();
        editor.putString(PREF_KEY_REPEAT_EXTENDED, repeat).apply();
    }

    /**
     * Defaults to 0, the first queue entry, when nothing is saved.
     */
    public static int getPrefKeyPositionQueue() {
        return BeatApp.getAppContext().getSharedPreferences(PLAYER_SETTINGS, 0).getInt(PREF_KEY_POSITION_QUEUE, 0);
    }

    public static void setPrefKeyPositionQueue(int pos) {

        SharedPreferences.Editor editor = BeatApp.getAppContext().getSharedPreferences(PLAYER_SETTINGS, 0).edit();
        editor.putInt(PREF_KEY_POSITION_QUEUE, pos).apply();
    }

    public static boolean getPlayerShuffle() {
        return BeatApp.getAppContext().getSharedPreferences(PLAYER_SETTINGS, 0).getBoolean(PREF_KEY_SHUFFLE, false);
    }

    public static void setPlayerShuffle(boolean shuffle) {
        SharedPreferences.Editor editor = BeatApp.getAppContext().getSharedPreferences(PLAYER_SETTINGS, 0).edit();
        editor.putBoolean(PREF_KEY_SHUFFLE, shuffle).apply();
    }

    public static int getPositionBeforeShuffle() {
        // A result of -1 means no position was saved before shuffling.
        return BeatApp.getAppContext().getSharedPreferences(PLAYER_SETTINGS, 0).getInt(PREF_KEY_POSITION_BEFORE_SHUFFLE, -1);
    }

    public static void setPositionBeforeShuffle(int shuffle) {
        SharedPreferences.Editor editor = BeatApp.getAppContext().getSharedPreferences(PLAYER_SETTINGS, 0).edit();
        editor.putInt(PREF_KEY_POSITION_BEFORE_SHUFFLE, shuffle).apply();
    }

    /**
     * Falls back to "en" when unset. The Context overload below falls back to "" instead, so the
     * two disagree until a language is stored.
     */
    public static String getLanguageValue() {
        return PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).getString(UserPrefs.PREF_KEY_LANGUAGE, "en");
    }

    public static String getLanguageValue(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(UserPrefs.PREF_KEY_LANGUAGE, "");
    }

    /**
     * Linear search of language_codes for the stored code. It returns the first matching position,
     * or -1 when no entry matches, for example a stored code absent from the array.
     */
    public static int getLanguageIndex() {
        String lang = getLanguageValue();
        int i = 0;
        String[] array = BeatApp.getAppContext().getResources().getStringArray(R.array.language_codes);
        for (String s : array) {
            if (s.equals(lang))
                return i;

            i++;
        }

        return -1;
    }

    /**
     * Assumes language_names lines up with language_codes. On -1 it shows the placeholder string
     * from the app context rather than the passed context.
     */
    public static String getLanguageName(Context context) {
        int index = getLanguageIndex();
        if (index == -1)
            return BeatApp.getAppContext().getResources().getString(R.string.pref_language_line2);
        else
            return context.getResources().getStringArray(R.array.language_names)[index];

    }

    public static void setLanguage(String lang) {
        PreferenceManager
                .getDefaultSharedPreferences(BeatApp.getAppContext())
                .edit()
                .putString(UserPrefs.PREF_KEY_LANGUAGE, lang)
                .apply();
    }

    /**
     * A stored -1 shows the placeholder text. A stored index past the end of launch_screen_names
     * is reset to 0 and saved: with 3 names and a stored 4, the first name is written back and
     * returned.
     */
    public static String getLaunchScreenName() {
        int pref = PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).getInt(PREF_KEY_LAUNCH_SCREEN, -1);
        if (pref == -1)
            return BeatApp.getAppContext().getResources().getString(R.string.pref_launch_screen_line2);
        else {
            if (pref >= BeatApp.getAppContext().getResources().getStringArray(R.array.launch_screen_names).length) {
                // Saving by name goes through the reverse lookup, which finds the first name at
                // index 0.
                setLaunchScreenName(BeatApp.getAppContext().getResources().getStringArray(R.array.launch_screen_names)[0]);
                pref = 0;
            }
            return BeatApp.getAppContext().getResources().getStringArray(R.array.launch_screen_names)[pref];
        }
    }

    /**
     * Returns the raw stored value, with no range check, unlike getLaunchScreenName.
     */
    public static int getLaunchScreenIndex() {
        return PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).getInt(PREF_KEY_LAUNCH_SCREEN, -1);
    }

    /**
     * Reverse lookup from display name to index. With no match the loop leaves index equal to
     * array.length; 4 names and an unknown name give 4, which becomes -1, and getLaunchScreenName
     * shows -1 as the placeholder.
     */
    public static void setLaunchScreenName(String name) {
        String[] array = BeatApp.getAppContext().getResources().getStringArray(R.array.launch_screen_names);
        int index = 0;
        for (String s : array) {
            if (s.equals(name))
                break;
            index++;
        }
        if (index >= array.length)
            index = -1;
        PreferenceManager
                .getDefaultSharedPreferences(BeatApp.getAppContext())
                .edit()
                .putInt(UserPrefs.PREF_KEY_LAUNCH_SCREEN, index)
                .apply();

    }

    public static String getTabStripName() {
        // Unset defaults to 1 for the "vibe" flavor and -1 otherwise. Any other stored value
        // indexes tab_strips_names with no bounds check.
        int pref = PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).getInt(PREF_KEY_TAB_STRIP, BeatApp.config().checkFlavor("vibe") ? 1 : -1);
        if (pref == -1)
            //NOTE: not available pref.
            return BeatApp.getAppContext().getResources().getString(R.string.pref_tab_strip_line2);
        else
            return BeatApp.getAppContext().getResources().getStringArray(R.array.tab_strips_names)[pref];
    }

    public static int getTabStripIndex() {
        return PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).getInt(PREF_KEY_TAB_STRIP, BeatApp.config().checkFlavor("vibe") ? 1 : -1);
    }

    public static void setTabStripIndex(int index) {
        PreferenceManager
                .getDefaultSharedPreferences(BeatApp.getAppContext())
                .edit()
                .putInt(UserPrefs.PREF_KEY_TAB_STRIP, index)
                .apply();
    }

    /**
     * Maps the SD-card flag to a 0/1 index: 1 when on the card, 0 otherwise.
     */
    public static int getStorageIndex() {
        if (getOnSDCard())
            return 1;
        else
            return 0;
    }

    public static boolean getOnSDCard() {
        return PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).getBoolean(PREF_KEY_ON_SD_CARD, false);
    }

    /**
     * Package-private, so only classes in this package can change the storage location.
     */
    static void setOnSDCard(boolean onSD) {
        PreferenceManager
                .getDefaultSharedPreferences(BeatApp.getAppContext())
                .edit()
                .putBoolean(UserPrefs.PREF_KEY_ON_SD_CARD, onSD)
                .apply();

    }

    /**
     * Each queue has its own key, "prefKeyQueue" plus the number; queue 2 reads "prefKeyQueue2". A
     * missing key, an empty string or the literal text "null" all give an empty list.
     */
    public static ArrayList<TrackInfo> getQueue(int queueNumber) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext());
        Gson gson = new Gson();
        String json = sharedPreferences.getString(PREF_KEY_QUEUE + queueNumber, null);
        ArrayList<TrackInfo> queue = new ArrayList<>();
        if (json != null && !json.equals("") && !json.equals("null")) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // TrackInfo objects rather than untyped maps.
            Type type = new TypeToken<ArrayList<TrackInfo>>() {
            }.getType();
            queue.addAll((ArrayList<TrackInfo>) gson.fromJson(json, type));
        }
        // drop tracks stored without a valid id
        for (int i = queue.size() - 1; i >= 0; i--) {
            // Walking from the end means remove(i) only shifts elements already checked. An id
            // stored as the text "null" counts as missing, the same as a real null.
            if (queue.get(i).id == null || queue.get(i).id.equals("null")) {
                queue.remove(i);
            }
        }

        return queue;
    }

    /**
     * Serializes the whole list and replaces whatever was stored under that queue number; an empty
     * list stores "[]".
     */
    public static void setQueue(List<TrackInfo> queue, int queueNumber) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).edit();
        Gson gson = new Gson();
        String json = gson.toJson(queue);
        editor.putString(PREF_KEY_QUEUE + queueNumber, json);
        editor.apply();
    }

    /**
     * Coins default to 0 when never saved.
     */
    public static int getCoins() {
        return PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).getInt(PREF_KEY_COINS, 0);
    }

    public static void setCoins(int coins) {
        PreferenceManager
                .getDefaultSharedPreferences(BeatApp.getAppContext())
                .edit()
                .putInt(PREF_KEY_COINS, coins)
                .apply();
    }

    public static String getAudioFormat() {
        return PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).getString(PREF_KEY_AUDIO_FORMAT, "*/normal");
    }

    public static void setAudioFormat(String format) {

        PreferenceManager
                .getDefaultSharedPreferences(BeatApp.getAppContext())
                .edit()
                .putString(PREF_KEY_AUDIO_FORMAT, format)
                .apply();
    }

    /**
     * Seek type defaults to 1 when unset.
     */
    public static int getSeekType() {
        return PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).getInt(UserPrefs.PREF_KEY_SEEK_TYPE, 1);
    }

    public static void setSeekType(int seekType) {

        PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext())
                .edit()
                .putInt(UserPrefs.PREF_KEY_SEEK_TYPE, seekType)
                .apply();
    }

    /**
     * Theme index: 0 auto, 1 light, 2 dark, as mapped by getCurrentThemeText; 0 when unset.
     */
    public static int getCurrentTheme() {
        return PreferenceManager.getDefaultSharedPreferences(
                BeatApp.getAppContext()).getInt(PREF_KEY_BEAT_THEME, 0);
    }

    public static String getCurrentThemeText(Context context) {
        // Maps the three known indexes to their labels. Any other stored value falls through to
        // the first entry of app_theme_names.
        switch (getCurrentTheme()) {
            case 0:
                return context.getResources().getString(R.string.theme_auto);
            case 1:
                return context.getResources().getString(R.string.theme_light);
            case 2:
                return context.getResources().getString(R.string.theme_dark);
        }

        return context.getResources().getStringArray(R.array.app_theme_names)[0];

    }

    /**
     * The index is stored before the switch runs, so an index outside 0 to 2 is still saved, but
     * nothing is logged for it.
     */
    public static void setCurrentTheme(int index) {

        PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext())
                .edit()
                .putInt(PREF_KEY_BEAT_THEME, index)
                .apply();
        switch (index) {
            case 0:
                Logger.i(".ui_action     ", "New App theme selected - Auto");
                break;
            case 1:
                Logger.i(".ui_action     ", "New App theme selected - Day");
                break;
            case 2:
                Logger.i(".ui_action     ", "New App theme selected - Night");
                break;
        }


    }

    /**
     * Returns null when no cookie set has ever been saved, so callers must handle null.
     */
    public static HashSet<String> getCookie() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext());

        return (HashSet<String>) pref.getStringSet(PREF_KEY_COOKIE, null);
    }

    /**
     * Replaces the whole stored string set under the cookie key.
     */
    public static void setCookie(HashSet<String> cookies) {
        PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).edit().putStringSet(PREF_KEY_COOKIE, cookies).apply();
    }

    /**
     * The caller supplies the value returned when no base id has been stored yet.
     */
    public static int getChangesBaseId(int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).
            getInt(PREF_KEY_CHANGES_BASE_ID, defValue);
    }

    public static void setChangesBaseId(int changesBaseId) {
        PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).edit().putInt(PREF_KEY_CHANGES_BASE_ID, changesBaseId).apply();
    }

    /**
     * The caller chooses the default returned when no icon has been saved.
     */
    public static int getIconSelected(int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).
            getInt(PREF_KEY_SELECTED_ICON, defValue);
    }
    public static void setIconSelected(int iconSelected) {
        PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).edit().putInt(PREF_KEY_SELECTED_ICON, iconSelected).apply();
    }
    /**
     * Returns the caller's default until the developer menu flag has been saved.
     */
    public static boolean getDevMenuEnabled(boolean defValue) {
      return PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).
          getBoolean(PREF_KEY_DEV_MENU_ENABLED, defValue);
    }

    public static void setDevMenuEnabled(boolean devMenuEnabled) {
      PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).edit().
          putBoolean(PREF_KEY_DEV_MENU_ENABLED, devMenuEnabled).apply();
    }
}
