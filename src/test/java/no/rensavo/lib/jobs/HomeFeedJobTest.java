package no.rensavo.lib.jobs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.HomeActivity;

import static no.rensavo.lib.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab shows the feed from the home-screen batch; a top banner opens what it links to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2600dp")
public class HomeFeedJobTest {
    @Test
    public void homeShowsTheFeedAndATopBannerOpensItsAlbum() throws Exception {
        AppHost host = AppHost.launch();
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        RecyclerView feed = home.findViewById(R.id.rvHome);
        host.runUntil("the home feed", () -> texts(feed).contains("[Editor's choice]"), 15000);
        host.screenshot("home-feed");

        String shown = texts(feed);
        // categories and artists rows (banner groups 6 and 3), featured playlists, spotlight, featured releases
        for (String s : new String[]{"[Categories]", "[Rainy Day]", "[Guitar Pop Hour]", "[Spotlight artist]",
                "[Artists]", "[Nila Rahman]", "[Moyna Quartet]", "[Harbour Lights]", "[Rain Over Rooftops] [Recording notes]"})
            assertTrue(s + " in " + shown, shown.contains(s));

        // swipe the top banners (group 12) back to the first one, the album Harbour Lights, and tap it
        ViewPager banners = feed.findViewById(R.id.vpTrackOfDay);
        assertEquals(6, banners.getAdapter().getCount());
        banners.setCurrentItem(0, false);
        host.run(100);
        currentPage(banners).findViewById(R.id.imageView).performClick();

        ArtistAlbumsActivity album = host.waitFor(ArtistAlbumsActivity.class, 10000);
        assertEquals("204", album.getIntent().getStringExtra("AlbumId"));
    }

    /** The page the pager shows: the child lying at its scroll position. */
    static View currentPage(ViewPager pager) {
        View best = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View c = pager.getChildAt(i);
            if (best == null || Math.abs(c.getLeft() - pager.getScrollX()) < Math.abs(best.getLeft() - pager.getScrollX()))
                best = c;
        }
        return best;
    }
}
