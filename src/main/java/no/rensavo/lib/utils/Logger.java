/*
 * Static logging front end that can send each message to two places: Android logcat when ENABLED
 * is set, and an XLog file log when BeatApp.solver().fileLogEnabled() returns true. The file write
 * is posted to the main looper, so it runs later on the main thread even when the caller is
 * already there. Null messages become empty strings, and exception text falls back to "empty
 * error". Debug-level calls go only to logcat.
 */
package no.rensavo.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvishew.xlog.XLog;

import no.rensavo.lib.BeatApp;

import org.json.JSONException;
import org.json.JSONObject;

public class Logger {

    /**
     * Gates only the logcat output. The file log is gated separately in runOnUi.
     */
    private static boolean ENABLED;
    /**
     * Tagged methods put TAG_APP in front of these tags for logcat, but use the tag alone at the
     * start of the file-log line.
     */
    public static final String TAG_PROGRESS_MANAGER =   ".beat.ProgMan  ";
    public static final String TAG_OFFLINE_SYNC =       ".offline_sync  ";
    public static final String TAG_APP =                ".beat          ";
    public static final String TAG_TEST =               ".test          ";
    public static final String TAG_DEPRECATED =         ".deprecated    ";
    public static final String TAG_PLAYBACK =           ".playback      ";
    public static final String TAG_UI_ACTION =          ".ui_action     ";
    public static final String TAG_NETWORK =            ".network       ";
    public static final String TAG_DB =                 ".db            ";
    public static final String TAG_CHANGES_MANAGER =    ".changes       ";
    public static final String TAG_LOGIN_MANAGER =      ".login_manager ";
    public static final String TAG_CLOUD =              ".cloud         ";
    public static final String TAG_TRACK_QUEUE =        ".track_queue   ";
    public static final String TAG_404 =                ".404          " ;
    public static final String TAG_REPORTS_MANAGER =    ".reports  ";
    public static final String TAG_PURCHASED =          ".purchased     ";
    public static final String TAG_UNEXPECTED_STATE =   ".unexpected    ";
    public static final String TAG_API_V2 =             ".v2api         ";

    private Logger() { /* Cannot be instantiated */ }

    /**
     * A new Handler is made on each call. When file logging is off the runnable is dropped, so the
     * lambda's message string is never built.
     */
    private static void runOnUi(Runnable runnable) {
        if (BeatApp.solver().fileLogEnabled()) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void v(String message){
        if (ENABLED){
            Log.v(TAG_APP, message != null ? message : "");
        }
        runOnUi(() -> XLog.v(TAG_APP + " " + (message != null ? message : "")));
    }

    /**
     * Logcat sees TAG_APP + tag, while the file line starts with tag alone.
     */
    public static void v(String tag, String message){
        if (ENABLED) {
            Log.v(TAG_APP + tag, message != null ? message : "");
        }
        runOnUi(() -> XLog.v(tag + " " + (message != null ? message : "")));
    }

    /**
     * token must not be null. The literal "RequestToken.response=" prefix is stripped so the rest
     * can parse as JSON in protectToken.
     */
    public static void vToken(String tag, String token){
        String tokenSnippet = token.replace("RequestToken.response=", "");
        if (ENABLED) {
            Log.v(TAG_APP + tag, protectToken(tokenSnippet));
        }
        runOnUi(() -> XLog.v(tag + " " + protectToken(tokenSnippet)));
    }

    /**
     * Keeps only the first seven characters of each token. For example,
     * {"access_token":"abcdefghij","refresh_token":"klmnopqrst"} comes back with those fields set
     * to "abcdefg" and "klmnopq". If either field is missing or empty (optString gives "" for a
     * missing key), or the text is not JSON, it returns "" so none of the input is logged.
     */
    private static String protectToken(String tokenSnippet) {
        try {
            JSONObject obj = new JSONObject(tokenSnippet);
            String accessToken = obj.optString("access_token");
            String refreshToken = obj.optString("refresh_token");
            String accessTokenPrefix = "";
            String refreshTokenPrefix = "";

            if(!"".equalsIgnoreCase(accessToken) && !"".equalsIgnoreCase(refreshToken)) {
                accessTokenPrefix = accessToken.substring(0, 7);
                refreshTokenPrefix = refreshToken.substring(0, 7);
                obj.put("access_token", accessTokenPrefix);
                obj.put("refresh_token", refreshTokenPrefix);
                tokenSnippet = obj.toString();
                return tokenSnippet;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }



    public static void i(String message){
        if (ENABLED){
            Log.i(TAG_APP, message != null ? message : "");
        }
        runOnUi(() -> XLog.i(TAG_APP + " " + (message != null ? message : "")));
    }

    public static void i(String tag, String message){
        if (ENABLED){
            Log.i(TAG_APP + tag, message != null ? message : "");
        }
        runOnUi(() -> XLog.i(tag + " " + (message != null ? message : "")));

    }

    /**
     * Debug output has no file-log copy, here or in the tagged overload.
     */
    public static void d(String message){
        if (ENABLED){
            Log.d(TAG_APP, message != null ? message : "");
        }
    }

    public static void d(String tag, String message){
        if (ENABLED) {
            Log.d(TAG_APP + tag, message != null ? message : "");
        }
    }

    public static void e(String message){
        if (ENABLED){
            Log.e(TAG_APP, message != null ? message : "");
        }
        runOnUi(() -> XLog.e(TAG_APP + " " + (message != null ? message : "")));

    }

    public static void e(String tag, String message){
        if (ENABLED){
            Log.e(TAG_APP + tag, message != null ? message : "");
        }
        runOnUi(() -> XLog.e(tag + " " + (message != null ? message : "")));

    }


    /**
     * The text is the throwable's message, or "empty error" when the throwable is null or its
     * message is null or empty. Logcat also gets the stack trace; the file log gets only the text.
     */
    public static void e(Throwable throwable) {
        if (ENABLED) {
            Log.e(TAG_APP, throwable != null && throwable.getMessage() != null && throwable.getMessage().length() > 0 ? throwable.getMessage() : "empty error", throwable);
        }
        runOnUi(() -> XLog.e(TAG_APP + " " + (throwable != null && throwable.getMessage() != null && throwable.getMessage().length() > 0 ? throwable.getMessage() : "empty error")));
    }

    public static void e(String tag, Exception exception) {
        if (ENABLED) {
            Log.e(TAG_APP + tag, exception != null && exception.getMessage() != null && exception.getMessage().length() > 0 ? exception.getMessage() : "empty error", exception);
        }
        runOnUi(() -> XLog.e(tag + " " + (exception != null && exception.getMessage() != null && exception.getMessage().length() > 0 ? exception.getMessage() : "empty error")));
    }


    /**
     * A null message is joined as the text "null" by string concatenation, before the " - "
     * separator.
     */
    public static void e(String tag, String message, Exception exception) {
        if (ENABLED) {
            Log.e(TAG_APP + tag, message + " - " + (exception != null && exception.getMessage() != null && exception.getMessage().length() > 0 ? exception.getMessage() : "empty error"), exception);
        }
        runOnUi(() -> XLog.e(tag + " " + message + " - " + (exception != null && exception.getMessage() != null && exception.getMessage().length() > 0 ? exception.getMessage() : "empty error")));
    }
}
