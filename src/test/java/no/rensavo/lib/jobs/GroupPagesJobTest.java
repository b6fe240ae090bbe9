/*
 * Checks that album group pages open from two entry points: the first item of home's categories
 * row, and the second banner of the collection behind the first top banner. Each page is
 * identified by the groupId it gets and the titles it shows. A second test starts the playlist
 * group screen by its intent and opens its first playlist. The row helper finds a feed row by its
 * bracketed title among the attached children.
 */
package no.rensavo.lib.jobs;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.BannerActivity;
import no.rensavo.lib.activities.GroupsOfAlbumsActivity;
import no.rensavo.lib.activities.GroupsOfPlaylistsActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.PlaylistActivity;

import static no.rensavo.lib.jobs.HomeFeedJobTest.currentPage;
import static no.rensavo.lib.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Album category pages from home's categories row and from a banner collection; a playlist group page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class GroupPagesJobTest {
    @Test
    public void categoryAndBannerCollectionOpenAlbumCategoryPages() throws Exception {
        AppHost host = AppHost.launch();
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        RecyclerView feed = home.findViewById(R.id.rvHome);
        // row searches only the children the RecyclerView has attached, so this wait, together
        // with the tall screen of the class's qualifier, has the categories row laid out before it
        // is looked up.
        host.runUntil("the categories row", () -> texts(feed).contains("[Categories]"), 15000);

        // home's categories row: the first category is the release group "New This Week"
        TwoWayView categories = row(feed, "Categories").findViewById(R.id.listView);
        // performItemClick on child 0 with position 0 stands for a tap on the first category; the
        // page it opens is then identified by its groupId, 51 here.
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        GroupsOfAlbumsActivity group = host.waitFor(GroupsOfAlbumsActivity.class, 10000);
        assertEquals("51", group.groupId);
        host.runUntil("the category's albums", () -> host.screen().contains("[Market Mornings]"), 10000);
        assertTrue(host.screen(), host.screen().contains("[New This Week]") && host.screen().contains("[Harbour Lights]"));
        // Waiting for HomeActivity again makes the next steps act on the home feed rather than on
        // the closing group page.
        group.onBackPressed();
        host.waitFor(HomeActivity.class, 5000);

        // the top banner shown first is the banner collection "Collections" (banner group 14)
        ViewPager banners = feed.findViewById(R.id.vpTrackOfDay);
        // The ViewPager keeps neighbouring pages as children too, so currentPage picks the one at
        // the scroll position, which is the banner actually shown.
        currentPage(banners).findViewById(R.id.imageView).performClick();
        BannerActivity collection = host.waitFor(BannerActivity.class, 10000);
        RecyclerView list = collection.findViewById(R.id.rvBanner);
        // Waiting for exactly three items makes sure the list holds its second banner before
        // position 1 is looked up.
        host.runUntil("the collection's banners", () -> list.getAdapter().getItemCount() == 3 && host.screen().contains("[Collections]"), 10000);

        // its second banner links the release group "Folk and Strings"
        host.run(400);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        group = host.waitFor(GroupsOfAlbumsActivity.class, 10000);
        assertEquals("52", group.groupId);
        host.runUntil("the category's albums", () -> host.screen().contains("[Old Tunes, New Strings]"), 10000);
        assertTrue(host.screen(), host.screen().contains("[Folk and Strings]") && host.screen().contains("[Rain Over Rooftops]"));
    }

    @Test
    public void playlistGroupPageListsItsPlaylistsAndOpensOne() throws Exception {
        AppHost host = AppHost.launch();
        host.waitFor(HomeActivity.class, 30000);
        // nothing in the app starts this screen: it is opened by its intent
        host.current().startActivity(new Intent(RuntimeEnvironment.getApplication(), GroupsOfPlaylistsActivity.class)
                .putExtra("GroupId", "31"));
        GroupsOfPlaylistsActivity page = host.waitFor(GroupsOfPlaylistsActivity.class, 10000);
        host.runUntil("the group's playlists", () -> host.screen().contains("[Late Night Electronic]"), 10000);
        assertTrue(host.screen(), host.screen().contains("[Moods]") && host.screen().contains("[Rainy Day]")
                && host.screen().contains("[Strings and Folk]"));

        ListView list = page.findViewById(R.id.listView);
        // Tapping the first row must open PlaylistActivity with that playlist's id, 401, in its
        // PlaylistId extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        PlaylistActivity playlist = host.waitFor(PlaylistActivity.class, 10000);
        assertEquals("401", playlist.getIntent().getStringExtra("PlaylistId"));
    }

    /** The feed row (a child of the RecyclerView) holding the text. */
    private static View row(RecyclerView feed, String title) {
        for (int i = 0; i < feed.getChildCount(); i++)
            if (texts(feed.getChildAt(i)).contains("[" + title + "]"))
                return feed.getChildAt(i);
        // Failing with the title here reports a missing row directly, rather than as a
        // NullPointerException at the findViewById that follows.
        throw new AssertionError("no row " + title);
    }
}
