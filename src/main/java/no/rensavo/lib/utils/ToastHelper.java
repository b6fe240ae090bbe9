/*
 * Requests a toast from any code by sending a local broadcast with ACTION_SHOW_TOAST. Displaying
 * it is left to whichever receiver listens for that action.
 */
package no.rensavo.lib.utils;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.rensavo.lib.BeatApp;

public class ToastHelper {

    public static final String ACTION_SHOW_TOAST = "ToastHelper.SHOW_TOAST";
    public static final String EXTRA_MESSAGE_ID = "ToastHelper.MESSAGE_ID";
    public static final String EXTRA_MESSAGE = "ToastHelper.MESSAGE";

    /**
     * Each overload sets only one extra, either a string resource id or literal text, so the
     * receiver can tell them apart by which extra is present.
     */
    public static void showToast(int messageId) {
        Intent intent = new Intent(ACTION_SHOW_TOAST);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    public static void showToast(String message) {
        Intent intent = new Intent(ACTION_SHOW_TOAST);
        intent.putExtra(EXTRA_MESSAGE, message);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

}
