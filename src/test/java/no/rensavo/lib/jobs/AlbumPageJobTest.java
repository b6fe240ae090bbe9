package no.rensavo.lib.jobs;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.DescriptionActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.playback.PlaybackController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The album page, opened from a trending chip on the search tab: its tracks, reviews and related
 * albums, and playback of the album from its Play (a paid user hears it, a guest is offered
 * sign-in or a subscription). The gp flavour asks for no artist bio
 * (BatchRequestAlbumExtendInfo), so the description screen is opened with the intent its bio row builds.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPageJobTest {
    private static final List<String> TRACKS = Arrays.asList("306", "307", "308", "309");

    private static ArtistAlbumsActivity openFoldAndFloat(AppHost host) throws Exception {
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4, false);
        host.runUntil("trending chips", () -> host.shows("Fold and Float"), 15000);
        host.run(400);  // the chips drop taps in their first 300 ms (TrendingBannersAdapter's click throttle)
        AppHost.clickText(home.findViewById(R.id.rvTrending), "Fold and Float");
        ArtistAlbumsActivity album = host.waitFor(ArtistAlbumsActivity.class, 10000);
        host.runUntil("album tracks", () -> host.screen().contains("[Paper Sails]"), 15000);
        return album;
    }

    @Test
    public void paidUserHearsTheAlbum() throws Exception {
        AppHost host = AppHost.launchSignedIn("8801710000008", true);
        ArtistAlbumsActivity album = openFoldAndFloat(host);
        host.run(500);
        assertFalse("the page plays nothing before a tap", TRACKS.contains(PlaybackController.get().getCurrentTrackId()));
        album.findViewById(R.id.ibPlay).performClick();
        host.runUntil("album playing", () -> TRACKS.contains(PlaybackController.get().getCurrentTrackId()), 10000);
        // the player bar comes up at the bottom, showing what plays
        host.runUntil("the player bar", () -> album.getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED
                && host.shows(((android.widget.TextView) PlayerJobTest.player(album, R.id.txtTrackNameTop)).getText().toString()), 10000);
        assertTrue(Arrays.asList("Paper Sails", "Fold", "Float", "Encore Song").contains(
                ((android.widget.TextView) PlayerJobTest.player(album, R.id.txtTrackNameTop)).getText().toString()));

        album.startActivity(DescriptionActivity.getLaunchIntent(album, "The Paper Boats", "<b>Four friends</b> playing loud guitar pop."));
        host.waitFor(DescriptionActivity.class, 5000);
        host.run(300);
        assertTrue(host.screen(), host.screen().contains("[The Paper Boats] [Four friends playing loud guitar pop.]"));
        host.current().findViewById(R.id.ibBack).performClick();
        host.run(300);
        assertSame(album, host.current());
    }

    @Test
    public void guestSeesTheAlbumButIsOfferedSignInInsteadOfPlayback() throws Exception {
        AppHost host = AppHost.launch();
        ArtistAlbumsActivity album = openFoldAndFloat(host);
        assertTrue(host.screen().contains("[Fold and Float] [0 Followers | 4 Songs]"));
        assertFalse("nothing plays before a tap", TRACKS.contains(PlaybackController.get().getCurrentTrackId()));
        album.findViewById(R.id.ibPlay).performClick();
        host.run(300);

        RecyclerView list = album.findViewById(R.id.rvAlbums);
        host.runUntil("related albums", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return host.screen().contains("[Similar to Fold and Float]");
        }, 10000);
        String page = host.screen();
        assertTrue(page, page.contains("[Reviews] [3/5] [Weekly Noise] [Bright and brief]"));
        assertTrue(page, page.contains("[Similar to Fold and Float] [Harbour Lights] [Orion Lane]"));

        // Play is refused for a visitor
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, dialog.getListView().getAdapter().getCount()); // subscription, sign in
        assertFalse(TRACKS.contains(PlaybackController.get().getCurrentTrackId()));
    }
}
