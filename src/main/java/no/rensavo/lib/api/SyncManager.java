/*
 * Drives the homescreen load at startup and timed data refreshes through a DataProvider, and hands
 * full syncs to an OfflineManager. doInitialSync registers a local receiver for DATA_ARRIVED and
 * requests the homescreen, using the DJ-friendly variant for the "djf" flavor. The receiver
 * retries once on an empty result, then broadcasts a SYNC event of type TYPE_HOMEPAGE_FINISH and
 * unregisters itself. needDataRefresh compares a time saved in default SharedPreferences against
 * the configured interval, and doDataRefresh requests fresh data and stores the new time.
 * setDataProvider and setOfflineManager must be called before the methods that use them.
 */
package no.rensavo.lib.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.events.SyncEvent;
import no.rensavo.lib.model.DjFriendlyHomescreen;
import no.rensavo.lib.model.HomeScreen;

public class SyncManager {

    /**
     * Created eagerly when the class loads, so get() never returns null.
     */
    public static SyncManager instance = new SyncManager();

    private static final String KEY_LAST_UPDATE_TIME = "LastDataUpdateTime";
    private long lastTimeSync;
    private DataProvider dataProvider;
    private OfflineManager offlineManager;
    /**
     * Counts retries for the current initial sync. Once it is above 0, the receiver accepts an
     * empty result and finishes.
     */
    private int reqCount = 0;


    private SyncManager() {
        this.lastTimeSync = new Date().getTime();
    }

    public static SyncManager get() {
        return SyncManager.instance;
    }

    public void setDataProvider (DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }
    public void setOfflineManager (OfflineManager offlineManager) {
        this.offlineManager = offlineManager;
    }


    public void doInitialSync() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));

        if (BeatApp.config().checkFlavor("djf")) {
            dataProvider.requestHomescreenDjFriendly("network");
        } else {
            dataProvider.requestHomescreen("network");
        }
        // Reset so this sync gets exactly one retry on an empty response.
        reqCount = 0;

    }

    public void doSync() {
        offlineManager.performSync();
    }

    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Trace: a first empty response (reqCount 0) re-requests and sets reqCount to 1. The
            // next response finishes whether it is empty or not. An error or null data finishes at
            // once, with no retry.
            if ("homeScreen".equals(intent.getStringExtra("DataType"))) {

                V2Result result = intent.getParcelableExtra("V2ApiResult");

                if (result.errorRetrofit == null && result.data != null) {
                    HomeScreen homeScreen = (HomeScreen) result.data;
                    // retry once if the homescreen came back empty
                    if (homeScreen.present() || reqCount > 0) {

                        // Success finishes after a 1500 ms delay on the main looper, while the
                        // error path below finishes immediately.
                        new Handler(Looper.getMainLooper()).postDelayed(
                                () -> sendBroadcastFinish()
                                , 1500);


                    } else {
                        dataProvider.requestHomescreen("network");
                        reqCount++;
                    }
                }
                else{
                    sendBroadcastFinish();
                }
            }

            if ("BatchRequestHomeScreenDjFrindly".equals(intent.getStringExtra("DataType"))) {

                V2Result result = intent.getParcelableExtra("V2ApiResult");

                if (result.errorRetrofit == null && result.data != null) {
                    DjFriendlyHomescreen djFriendlyHomescreen = (DjFriendlyHomescreen) result.data;
                    // For the DJ-friendly result, an empty podcast list is what counts as empty.
                    if (djFriendlyHomescreen.getPodcasts().size() > 0 || reqCount > 0) {

                        new Handler(Looper.getMainLooper()).postDelayed(
                                () -> sendBroadcastFinish()
                                , 1500);


                    } else {
                        dataProvider.requestHomescreenDjFriendly("network");
                        reqCount++;
                    }
                }
                else{
                    sendBroadcastFinish();
                }
            }
        }
    };

    /**
     * The first call ever only stores the current time and returns false, so the first refresh
     * comes a full interval later. Example: with an interval of 60000 and a stored time 90000 ms
     * old, it returns true.
     */
    public boolean needDataRefresh() {

        long lastUpdateTimestamp = -1l;
        long newTimestamp = -1l;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext());
        lastUpdateTimestamp = preferences.getLong(KEY_LAST_UPDATE_TIME, -1l);
        newTimestamp = new Date().getTime();

        if (lastUpdateTimestamp == -1l) {
            preferences.edit().putLong(KEY_LAST_UPDATE_TIME, newTimestamp).apply();
            return false;
        }

        // Both timestamps come from Date.getTime(), so the difference is in milliseconds.
        return newTimestamp - lastUpdateTimestamp > BeatApp.solver().config().getDataUpdateInterval();
    }

    public void doDataRefresh() {

        // The new time is stored after the requests are issued, not when they succeed, so a failed
        // refresh waits a full interval before the next one.
        if (!needDataRefresh()) return;

        if (BeatApp.config().checkFlavor("djf")) {
            dataProvider.requestHomescreenDjFriendly("network");
        } else {
            dataProvider.requestHomescreen("network");
            dataProvider.requestFavouriteAlbums("audio", "network");
            dataProvider.requestOwnAndFavouritePlaylists("network");
            dataProvider.requestFavouriteAlbums("video", "network");
        }

        PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext())
                .edit()
                .putLong(KEY_LAST_UPDATE_TIME, new Date().getTime())
                .apply();
    }

    public  void sendBroadcastFinish() {

        // Unregistering first means later DATA_ARRIVED broadcasts, such as those from
        // doDataRefresh, cannot trigger another finish. doInitialSync registers the receiver
        // again.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        Intent updIntent = new Intent("no.rensavo.SYNC");
        // Every path that reaches here sends this same event, including the error branches in the
        // receiver.
        SyncEvent se = new SyncEvent(SyncEvent.TYPE_HOMEPAGE_FINISH, SyncEvent.FAILURE_SUCCESS);
        updIntent.putExtra("SyncEvent", se);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(updIntent);

    }


}
