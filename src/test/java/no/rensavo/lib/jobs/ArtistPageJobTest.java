package no.rensavo.lib.jobs;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.data.BeatDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The artist page, opened from a trending chip on the search tab: albums and top tracks; the
 * follow goes to the server in the pending-action batch push.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")  // tall enough to show the albums below the artist's header
public class ArtistPageJobTest {
    private static ArtistActivity openNilaRahman(AppHost host) throws Exception {
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4, false);
        host.runUntil("trending chips", () -> host.shows("Nila Rahman"), 15000);
        host.run(300);  // the chips drop taps in their first 300 ms (TrendingBannersAdapter's click throttle)
        AppHost.clickText(home.findViewById(R.id.rvTrending), "Nila Rahman");
        ArtistActivity artist = host.waitFor(ArtistActivity.class, 10000);
        host.runUntil("artist page", () -> host.screen().contains("[Followers] [Follow]"), 15000);
        return artist;
    }

    @Test
    public void userSeesTheArtistAndFollows() throws Exception {
        AppHost host = AppHost.launch("8801710000009");
        ArtistActivity artist = openNilaRahman(host);
        assertTrue(host.screen(), host.screen().contains("[Nila Rahman] [0] [Followers] [Follow]"));
        host.runUntil("albums", () -> host.screen().contains("[Albums] [Last Bus Home] [Nila Rahman] [Rain Over Rooftops]"), 10000);
        RecyclerView list = artist.findViewById(R.id.rvArtist);
        host.runUntil("top tracks", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return host.screen().contains("[Rooftop Rain] [Nila Rahman] [Window Seat] [Nila Rahman] [Late Platform]");
        }, 10000);

        list.scrollToPosition(0);
        host.run(300);
        host.clickText("Follow");
        host.runUntil("the follow on the server", () -> AppHost.server().isFavourite("8801710000009", "artists", "101"), 10000);
        assertTrue(host.screen(), host.screen().contains("[Nila Rahman] [0] [Followers] [Unfollow]"));
    }

    @Test
    public void guestsFollowStaysOnTheDevice() throws Exception {
        AppHost host = AppHost.launch();
        openNilaRahman(host);
        host.clickText("Follow");
        host.run(1500);

        assertTrue(host.screen(), host.screen().contains("[Unfollow]"));
        // ChangesManager.pushLocalChanges sends nothing for a visitor: the action stays queued
        assertEquals(1, BeatDB.get().getPendingActionsByTypes(9).size());
    }
}
