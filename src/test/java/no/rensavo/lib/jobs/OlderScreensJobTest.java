/*
 * Launches the app, waits for the home screen, then opens five older screens in turn through open,
 * each from an intent built with the extras its callers use. open starts the intent from the
 * current activity, waits for the requested type, runs the clock 1.5 s, then checks any expected
 * screen text, that the activity is current and not finishing, and, when a fragment class is
 * given, that its currentFragment is that class with a view and resumed. It then finishes the
 * activity before the next screen is opened.
 */
package no.rensavo.lib.jobs;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.EditPlaylistActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.PlayerActivity;
import no.rensavo.lib.activities.QueueActivity;
import no.rensavo.lib.activities.RuntimeLogActivity;
import no.rensavo.lib.activities.SearchResultsArtistActivity;
import no.rensavo.lib.fragments.EditPlaylistFragment;
import no.rensavo.lib.fragments.FullscreenPlayerFragment;
import no.rensavo.lib.fragments.RuntimeLogFragmentFullscreen;
import no.rensavo.lib.fragments.SearchResultsArtistTopFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The older screens open by the intents their callers build, and show. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensJobTest {
    @Test
    public void olderScreensOpenByIntent() throws Exception {
        AppHost host = AppHost.launch();
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);

        open(host, new Intent(home, QueueActivity.class), QueueActivity.class, null);
        open(host, new Intent(home, EditPlaylistActivity.class).putExtra("PlaylistId", "401"),
                EditPlaylistActivity.class, EditPlaylistFragment.class);
        // The player screen is checked with a null PlaylistId and track position 0.
        open(host, new Intent(home, PlayerActivity.class).putExtra("PlaylistId", (String) null).putExtra("TrackPosition", 0),
                PlayerActivity.class, FullscreenPlayerFragment.class);
        // The three bracketed texts must each appear in the screen dump: the artist title, the
        // "Top tracks" heading and a track row.
        open(host, new Intent(home, SearchResultsArtistActivity.class)
                        .putExtra("no.rensavo.lib.activities.extra_artist_id", "101")
                        .putExtra("no.rensavo.lib.activities.extra_artist_title", "Nila Rahman"),
                SearchResultsArtistActivity.class, SearchResultsArtistTopFragment.class,
                "[Nila Rahman] [Top tracks] [Rooftop Rain]");
        open(host, new Intent(home, RuntimeLogActivity.class), RuntimeLogActivity.class, RuntimeLogFragmentFullscreen.class);
    }

    /**
     * A null content skips the fragment checks; shown may be empty, and then no text is checked.
     */
    private static void open(AppHost host, Intent intent, Class<? extends Activity> type, Class<? extends Fragment> content,
                             String... shown) throws Exception {
        host.current().startActivity(intent);
        Activity a = host.waitFor(type, 10000);
        host.run(1500);
        // The whole screen dump is the failure message, so a missing text shows what was on screen
        // instead.
        for (String texts : shown)
            assertTrue(host.screen(), host.screen().contains(texts));
        assertTrue(type.isInstance(host.current()));
        assertFalse(a.isFinishing());
        if (content != null) {
            // The cast needs the activity to extend BaseActivity, so a fragment class is passed
            // only for such screens.
            Fragment f = ((BaseActivity) a).currentFragment;
            assertTrue(content.isInstance(f));
            assertNotNull(f.getView());
            assertTrue(f.isResumed());
        }
        // Finishing and running 200 ms lets the next intent start from home rather than stacking
        // on this screen.
        a.finish();
        host.run(200);
    }
}
