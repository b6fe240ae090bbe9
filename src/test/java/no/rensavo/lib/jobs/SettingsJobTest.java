/*
 * Drives the Settings page, which is Profile pager page 2. The first test walks its rows in a
 * single session: private profile checked against the fake server, search history cleared from the
 * suggestions provider, a launch screen picked in a list dialog, the terms page, and Home's state
 * after coming back. The second test runs under SdCardApp, which fakes a mounted removable
 * external volume before the app starts. It writes a small offline file into the internal data dir
 * and then picks the second storage choice to move it.
 */
package no.rensavo.lib.jobs;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.TermsOfUseActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.fragments.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings (Profile tab, page 2): private profile, clear search history, launch screen, terms of use, storage. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @Test
    public void settingsRowsDoWhatTheySay() throws Exception {
        AppHost host = AppHost.launch("8801710000024");
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        // Page 2 of the Profile pager holds SettingsFragment; its root view serves every row
        // lookup below.
        SettingsFragment settings = ProfileNav.openProfilePage(host, 2, SettingsFragment.class);
        View v = settings.getView();

        // private profile: the row ticks the box and the server's user becomes private
        v.findViewById(R.id.prefPrivateProfile).performClick();
        // The wait is on the fake server's record, so it shows the request got there; the checkbox
        // is checked only after that.
        host.runUntil("private profile on the server", () -> AppHost.server().isPrivateProfile(LoginManager.get().getLoggedUserId()), 10000);
        assertTrue(((CheckBox) v.findViewById(R.id.chkPrivateProfile)).isChecked());

        // clear search history: a query the search screen saved is gone
        new SearchRecentSuggestions(host.current(), BeatApp.config().getAuthority(), BeatApp.config().getModeSearch())
                .saveRecentQuery("guitar", null);
        // The query is saved with the same authority that savedQueries reads. Waiting for exactly
        // one row also requires the history to start empty.
        host.runUntil("a saved query", () -> savedQueries() == 1, 5000);
        v.findViewById(R.id.prefClearSearchHistory).performClick();
        host.runUntil("history cleared", () -> savedQueries() == 0, 5000);

        // launch screen: pick "My music" (index 2)
        v.findViewById(R.id.prefLaunchScreen).performClick();
        // Gives the dialog time to be shown before ShadowDialog.getLatestDialog reads it.
        host.run(200);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getChildAt indexes the visible children, so child 2 matches position 2 only while the
        // list is scrolled to the top.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        host.run(200);
        assertEquals(2, UserPrefs.getLaunchScreenIndex());
        // The label must be entry 2 of the same array the dialog lists.
        assertEquals(host.current().getResources().getStringArray(R.array.launch_screen_names)[2],
                ((TextView) v.findViewById(R.id.txtCurrentLaunchScreen)).getText().toString());

        // terms of use: the bundled page opens
        v.findViewById(R.id.prefTermsOfUse).performClick();
        TermsOfUseActivity terms = host.waitFor(TermsOfUseActivity.class, 5000);
        WebView page = terms.findViewById(R.id.wvPP);
        assertEquals("file:///android_asset/termsofuse.html", Shadows.shadowOf(page).getLastLoadedUrl());
        // AssetManager.open throws if the asset is missing, so this proves the page is bundled;
        // closing it releases the stream.
        terms.getAssets().open("termsofuse.html").close();

        // back from the page, Home is resumed and still closes on a configuration change
        terms.finish();
        host.run(300);
        // Home must react to the config change after it has been resumed from the terms page.
        LoginManager.get().fireConfigChange();
        assertTrue(home.isFinishing());
    }

    /** Move storage: with an SD card present, the offline files move to it and the setting follows. */
    @Test
    @Config(application = SdCardApp.class)
    public void offlineFilesMoveToTheSdCard() throws Exception {
        AppHost host = AppHost.launch();
        host.waitFor(HomeActivity.class, 30000);
        // Read before the move; getDataDir is called again afterwards to get the new location.
        File internal = StorageManager.get().getDataDir();
        internal.mkdirs();
        // Three bytes, so the size check after the move shows the content arrived whole.
        Files.write(new File(internal, "track_301.mp3").toPath(), new byte[]{1, 2, 3});
        SettingsFragment settings = ProfileNav.openProfilePage(host, 2, SettingsFragment.class);
        View row = settings.getView().findViewById(R.id.prefStorage);
        // The storage row is expected to be visible here, where SdCardApp reports a removable
        // card.
        assertEquals(View.VISIBLE, row.getVisibility());
        host.run(500);

        row.performClick();
        host.run(200);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the storage dialog is the choice this test uses to move the files.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // Both conditions are needed: with the pref alone, the file could be read while the move
        // is still running.
        host.runUntil("moved", () -> UserPrefs.getOnSDCard() && !StorageManager.isInMoving(), 10000);
        File moved = new File(StorageManager.get().getDataDir(), "track_301.mp3");
        assertTrue(moved.getPath(), moved.exists() && moved.length() == 3);
        // The moved file must sit under the external cache directory that SdCardApp marked
        // removable.
        assertTrue(moved.getPath().startsWith(host.current().getExternalCacheDir().getPath()));
    }

    /** The app on a device with an SD card: its external cache volume reports removable. */
    public static class SdCardApp extends BeatApp {
        /**
         * The shadows are set before super.onCreate so that the app's startup already sees a
         * mounted removable card.
         */
        @Override
        public void onCreate() {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowEnvironment.setExternalStorageRemovable(getExternalCacheDir(), true);
            // Splitting at "/Android" keeps the volume root of a path like
            // <root>/Android/data/…/cache. Stats are registered there with 100000 total, 50000
            // free and 50000 available blocks.
            ShadowStatFs.registerStats(getExternalCacheDir().getPath().split("/Android")[0], 100000, 50000, 50000);
            super.onCreate();
        }
    }

    /**
     * Returns -1 for a null cursor, so a wait for 0 or 1 can't pass when the provider doesn't
     * answer.
     */
    private static int savedQueries() {
        try (Cursor c = BeatApp.getAppContext().getContentResolver().query(
                Uri.parse("content://" + BeatApp.config().getAuthority() + "/suggestions"), null, null, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }
}
