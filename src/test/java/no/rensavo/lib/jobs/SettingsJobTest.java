package no.rensavo.lib.jobs;

import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowDialog;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.TermsOfUseActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.fragments.SettingsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J24: Settings (Profile tab, page 2): private profile, clear search history, launch screen, terms of use, storage. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    @Test
    public void settingsRowsDoWhatTheySay() throws Exception {
        AppHost host = AppHost.launch();
        host.waitFor(HomeActivity.class, 30000);
        ProfileNav.signInByOperatorNumber(host, "8801710000024");
        SettingsFragment settings = ProfileNav.openProfilePage(host, 2, SettingsFragment.class);
        View v = settings.getView();

        // private profile: the row ticks the box and the server's user becomes private
        v.findViewById(R.id.prefPrivateProfile).performClick();
        host.runUntil("private profile on the server", () -> AppHost.server().isPrivateProfile(LoginManager.get().getLoggedUserId()), 10000);
        assertTrue(((CheckBox) v.findViewById(R.id.chkPrivateProfile)).isChecked());

        // clear search history: a query the search screen saved is gone
        new SearchRecentSuggestions(host.current(), BeatApp.config().getAuthority(), BeatApp.config().getModeSearch())
                .saveRecentQuery("guitar", null);
        host.runUntil("a saved query", () -> savedQueries() == 1, 5000);
        v.findViewById(R.id.prefClearSearchHistory).performClick();
        host.runUntil("history cleared", () -> savedQueries() == 0, 5000);

        // launch screen: pick "My music" (index 2)
        v.findViewById(R.id.prefLaunchScreen).performClick();
        host.run(200);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        host.run(200);
        assertEquals(2, UserPrefs.getLaunchScreenIndex());
        assertEquals(host.current().getResources().getStringArray(R.array.launch_screen_names)[2],
                ((TextView) v.findViewById(R.id.txtCurrentLaunchScreen)).getText().toString());

        // terms of use: the bundled page opens
        v.findViewById(R.id.prefTermsOfUse).performClick();
        TermsOfUseActivity terms = host.waitFor(TermsOfUseActivity.class, 5000);
        WebView page = terms.findViewById(R.id.wvPP);
        assertEquals("file:///android_asset/termsofuse.html", Shadows.shadowOf(page).getLastLoadedUrl());
        terms.getAssets().open("termsofuse.html").close();
    }

    private static int savedQueries() {
        try (Cursor c = BeatApp.getAppContext().getContentResolver().query(
                Uri.parse("content://" + BeatApp.config().getAuthority() + "/suggestions"), null, null, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }
}
