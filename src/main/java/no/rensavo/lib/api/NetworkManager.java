/*
 * Caches whether Wi-Fi and mobile data are connected, reading ConnectivityManager, and decides
 * whether streaming, downloading or syncing is allowed under the user's offline-mode and
 * Wi-Fi-only preferences. The single instance registers a connectivity receiver when it is built.
 * On each change the receiver refreshes the flags, broadcasts CONNECTIVITY_CHANGED when a network
 * returns after being lost, then starts a sync and pushes local changes. The receiver uses both
 * SyncManager and ChangesManager, so both must be set before a connectivity change arrives. WiMAX
 * and Ethernet are counted as Wi-Fi.
 */
package no.rensavo.lib.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;

public class NetworkManager {

    private static NetworkManager instance;

    /**
     * These flags hold the result of the last checkConnections call. connected() and canSync()
     * read them without refreshing, while the stream and download checks refresh first.
     */
    private boolean wiFiConnected;
    private boolean mobileConnected;

    private SyncManager syncManager;
    private ChangesManager changesManager;
    /**
     * Starts true, so CONNECTIVITY_CHANGED is sent only after an observed change from no network
     * to some network.
     */
    private boolean hasNetBefore = true;

    private NetworkManager() {

        BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkConnections(context);

                String msg = String.format("Network status: Wifi %1$s, 3g %2$s",
                        wiFiConnected ? "ON":"OFF",
                        mobileConnected ? "ON":"OFF");
                RuntimeLogger.add(msg,false);
                Logger.i(".beat          ", msg);

                // This must run before hasNetBefore is updated below, because it compares against
                // the previous state.
                if (!hasNetBefore && (wiFiConnected || mobileConnected)) {
                    Intent updateIntent = new Intent("no.rensavo.CONNECTIVITY_CHANGED");
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(updateIntent);
                }

                if (!wiFiConnected && !mobileConnected) {
                    hasNetBefore = false;
                } else {
                    hasNetBefore = true;
                }

                // Runs on every connectivity change, including a loss of network.
                doSyncOnConnectionChange();
            }
        };

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered once, when the single instance is built.
        BeatApp.getAppContext().registerReceiver(connectivityReceiver, filter);
    }

    public static NetworkManager get() {
        if (instance == null) {
            instance = new NetworkManager();
            // Gives the flags real values right away, instead of waiting for the first broadcast.
            instance.checkConnections(BeatApp.getAppContext());
        }
        return instance;
    }

    /**
     * Checks run in this order. Offline mode refuses. Otherwise the flags are refreshed: Wi-Fi
     * allows, and mobile data is allowed unless Wi-Fi-only is set, in which case the user is
     * warned. Example: mobile data only, with Wi-Fi-only on, on a normal device shows the toast
     * and returns false.
     */
    public boolean canStreamOverMobile(boolean showToast) {
        if (inOfflineMode()) {
            // The toast is posted to the main looper so it is shown on the UI thread whatever
            // thread calls. The method returns false without waiting for it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (showToast) {
                    Toast.makeText(BeatApp.getAppContext(), R.string.warning_offline_mode_stream, Toast.LENGTH_LONG).show();
                }
                Logger.i(".beat          ", "canStreamOverMobile - inOfflineMode");
            }, 0);

            return false;
        }

        checkConnections(BeatApp.getAppContext());

        if (wiFiConnected) {
            return true;
        }

        boolean wifiOnly = UserPrefs.getPrefCanStreamOnlyWifi();

        if (mobileConnected && !wifiOnly) {
            return true;
        }

        if (mobileConnected) {

            new Handler(Looper.getMainLooper()).postDelayed(() -> {

                if (showToast) {
                    Toast.makeText(BeatApp.getAppContext(), R.string.dialog_stream_not_allowed, Toast.LENGTH_LONG).show();
                }

                Logger.i(".beat          ", "Settings do not allow streaming over mobile data");
            }, 0);
        }

        // On products named google_sdk or sdk the answer is true even when nothing is connected.
        if (Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.equals("sdk")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same decision order as streaming, but it reads the download Wi-Fi-only preference and shows
     * download-specific messages.
     */
    public boolean canDownloadOverMobile(boolean showToast) {

        if (inOfflineMode()) {

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (showToast) {
                    Toast.makeText(BeatApp.getAppContext(), R.string.warning_offline_mode_download, Toast.LENGTH_LONG).show();
                }
                Logger.i(".beat          ", "canDownloadOverMobile - inOfflineMode");
            }, 0);

            return false;
        }

        checkConnections(BeatApp.getAppContext());

        if (wiFiConnected) {
            return true;
        }

        boolean wifiOnly = UserPrefs.getPrefCanDownloadOnlyWIfi();

        if (mobileConnected && !wifiOnly) {
            return true;
        }

        if (mobileConnected) {

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (showToast) {
                    Toast.makeText(BeatApp.getAppContext(), R.string.warning_mobile_dis_download, Toast.LENGTH_LONG).show();
                }

                Logger.i(".beat          ", "Settings do not allow download over mobile data");
            }, 0);
        }

        if (Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.equals("sdk")) {
            return true;
        } else {
            return false;
        }
    }


    public boolean canSync() {
        return canSync(false);
    }

    /**
     * Does not refresh the flags, so the answer reflects the last check. In offline mode it
     * refuses, and logs only when showToast is set.
     */
    public boolean canSync(boolean showToast) {

        if (inOfflineMode()) {

            if (showToast) {
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                        Toast.makeText(BeatApp.getAppContext(), R.string.pref_offline_sync_toast , Toast.LENGTH_LONG).show(), 0);

                Logger.i(".beat          ", "canDownloadOverMobile - inOfflineMode");
            }

            return false;
        }

        return wiFiConnected || mobileConnected;
    }

    public boolean connected() {
        return wiFiConnected || mobileConnected;
    }

    public boolean inOfflineMode() {
        return UserPrefs.getBoolean("prefKeyOfflineMode", false);
    }

    private void doSyncOnConnectionChange() {

        // Only the sync is guarded. pushLocalChanges runs on every change, even with no network or
        // in offline mode.
        if (canSync()) {
            syncManager.doSync();
        }
        changesManager.pushLocalChanges();
    }

    private void checkConnections(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // A flag is overwritten only when the platform returns info for that type; otherwise it
        // keeps its earlier value.
        if (netInfo != null) {
            wiFiConnected = netInfo.isConnected();
        }

        netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (netInfo != null) {
            mobileConnected = netInfo.isConnected();
        }

        // The extra types are consulted only while Wi-Fi itself is off, so real Wi-Fi is never
        // overridden.
        if (!wiFiConnected) {
            checkExoticConnections(connectivityManager);
        }

        String msg = String.format("Network status: Wifi %1$s, 3g %2$s",
                wiFiConnected ? "ON":"OFF",
                mobileConnected ? "ON":"OFF");
        RuntimeLogger.add(msg,false);
        Logger.i(".beat          ", msg);
    }

    // WiMAX and Ethernet are treated as wifi
    private void checkExoticConnections(ConnectivityManager connectivityManager) {

        // WiMAX is checked first and Ethernet only if WiMAX left the flag false, so either one
        // being connected leaves wiFiConnected true.
        NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (netInfo != null) {
            wiFiConnected = netInfo.isConnected();
        }

        if (!wiFiConnected) {

            netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (netInfo != null) {
                wiFiConnected = netInfo.isConnected();
            }
        }
    }

    /**
     * Must be called before any connectivity change is received, because the receiver calls doSync
     * on this object.
     */
    public void setSyncManager (SyncManager syncManager) {
        this.syncManager = syncManager;
    }

    public void setChangesManager (ChangesManager changesManager) {
        this.changesManager = changesManager;
    }
}
