package no.rensavo.lib.jobs;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.ContentActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.playback.PlaybackController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** My Music: recently played, and the rows that open songs, albums, artists, downloads and playlists. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicJobTest {
    @Test
    public void showsRecentlyPlayedAndOpensEachLibraryList() throws Exception {
        AppHost host = AppHost.launchSignedIn("+8801700000016", true);
        HomeActivity home = (HomeActivity) host.current();

        PlaybackController.get().playTrackConfig("301", PlaybackController.HowPlay.PLAY_NOW, 0, 0L, null);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        RecyclerView list = home.findViewById(R.id.rvFavourite);
        host.runUntil("a recently played track", () -> list.getAdapter().getItemCount() > 7, 20000);
        list.scrollToPosition(7);
        host.run(200);
        assertNotNull(AppHost.viewWithText(list, "Rooftop Rain"));
        list.scrollToPosition(0);
        host.run(200);

        String[][] rows = {{"Songs", "MySongsFragment"}, {"Albums", "MyAlbumsFragment"}, {"Artists", "MyArtistsFragment"},
                {"Downloads", "DownloadsFragment"}, {"Playlists", "MyPlaylistsFragment"}};
        for (String[] row : rows) {
            AppHost.clickText(list, row[0]);
            ContentActivity content = host.waitFor(ContentActivity.class, 5000);
            host.run(300);
            assertEquals(row[0], ((TextView) content.findViewById(R.id.tvTitle)).getText().toString());
            assertTrue(row[1], content.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f.getClass().getSimpleName().equals(row[1])));
            if (row[0].equals("Downloads")) {
                assertNotNull(AppHost.viewWithText(content.getWindow().getDecorView(), "Tracks"));
                assertNotNull(AppHost.viewWithText(content.getWindow().getDecorView(), "Albums"));
            }
            content.finish();
            host.waitFor(HomeActivity.class, 5000);
        }
    }

    @Test
    public void aGuestGetsTheSignInPromptInsteadOfTheLists() throws Exception {
        AppHost host = AppHost.launch();
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        host.run(500);

        AppHost.clickText(home.findViewById(R.id.rvFavourite), "Songs");
        host.runUntil("the sign-in prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertTrue(home == host.current());
        // the visitor's choice: subscribe, or sign in
        String prompt = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(prompt, prompt.contains("[" + home.getString(R.string.visitor_sign_in_title) + "]")
                && prompt.contains("[" + home.getString(R.string.sign_in) + "]"));
    }
}
