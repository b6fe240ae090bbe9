/*
 * Walks one signed-in user's social screens against the in-process server. A second user is
 * created through direct server calls and set to follow the signed-in user. The test then goes
 * from the follower count to the followers list, that user's page and its Follow button, and back
 * to the following list and the activity feed. Each step waits with runUntil on what the screen or
 * the server shows, and text and rowText read the labels those waits check.
 */
package no.rensavo.lib.jobs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.activities.FollowersActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.UserActivity;
import no.rensavo.lib.fragments.ActivityFragment;
import no.rensavo.lib.fragments.ProfilePagerFragment;

import static org.junit.Assert.assertEquals;

/**
 * Followers and following of the signed-in user, another user's page, following that user from there, and the
 * activity feed.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowersJobTest {

    @Test
    public void followsAFollowerBackFromTheirPageAndSeesItInTheFeed() throws Exception {
        AppHost host = AppHost.launchSignedIn("+881900000020", false);
        String me = LoginManager.get().getLoggedUserId();
        ProfileTab.open(host);
        // another user, Bea Khan, follows the signed-in user
        String bea = AppHost.server().call(null, "POST", "users", "{\"msisdn\":\"+881900000021\"}")
                .getAsJsonObject("body").get("id").getAsString();
        // Both calls are made with Bea's id as the caller: the first names her so rows can be
        // matched as "Bea Khan", and the second marks the signed-in user as one of her favourites,
        // which is the follow the header counts.
        AppHost.server().call(bea, "PATCH", "users/" + bea, "{\"firstname\":\"Bea\",\"lastname\":\"Khan\"}");
        AppHost.server().call(bea, "PATCH", "users/" + me, "{\"favourite\":true}");
        // The follow was made at the server after the profile opened, so the tab is left and
        // re-entered before the count is awaited.
        ProfileTab.leaveAndComeBack(host);

        HomeActivity home = (HomeActivity) host.current();
        // This header view is kept and polled again after the pushed screens finish, so the later
        // checks rely on the profile fragment's view outliving them.
        View header = ProfileNav.fragment(home, ProfilePagerFragment.class).getView();
        host.runUntil("one follower", () -> "1".equals(text(header, R.id.tvFollowersCount)), 30000);

        // followers list -> Bea's page -> follow
        header.findViewById(R.id.llFollowers).performClick();
        FollowersActivity followers = host.waitFor(FollowersActivity.class, 30000);
        RecyclerView list = followers.findViewById(R.id.rvFollow);
        host.runUntil("Bea in the followers", () -> rowText(list, 0, R.id.txtArtistName).equals("Bea Khan"), 30000);
        host.run(400); // the list ignores taps within 300 ms of its creation
        list.getChildAt(0).performClick();
        UserActivity page = host.waitFor(UserActivity.class, 30000);
        assertEquals(bea, page.getUserIdExtra());
        // Waiting for the Follow label means the page has loaded before the tap, and that the tap
        // adds a follow rather than removing one.
        host.runUntil("Bea's page", () -> page.findViewById(R.id.btnFavourite) != null
                && ((TextView) page.findViewById(R.id.btnFavourite)).getText().toString().equals(page.getString(R.string.follow)), 30000);
        page.findViewById(R.id.btnFavourite).performClick();
        // Success is read from the server: the signed-in user's favourites/users list, as JSON
        // text, must hold Bea's id.
        host.runUntil("following Bea on the server", () -> AppHost.server().call(me, "GET", "users/" + me + "/favourites/users", null)
                .toString().contains("\"id\":\"" + bea + "\""), 30000);
        assertEquals(page.getString(R.string.unfollow), ((TextView) page.findViewById(R.id.btnFavourite)).getText().toString());

        // back on the profile: following shows Bea, and the activity feed tells of the follow
        page.finish();
        followers.finish();
        host.waitFor(HomeActivity.class, 30000);
        host.runUntil("following one", () -> "1".equals(text(header, R.id.tvFollowingCount)), 30000);
        header.findViewById(R.id.llFollowing).performClick();
        FollowersActivity following = host.waitFor(FollowersActivity.class, 30000);
        RecyclerView followed = following.findViewById(R.id.rvFollow);
        host.runUntil("Bea in the following", () -> rowText(followed, 0, R.id.txtArtistName).equals("Bea Khan"), 30000);
        assertEquals(1, followed.getAdapter().getItemCount());
        following.finish();
        host.waitFor(HomeActivity.class, 30000);
        RecyclerView events = ProfileNav.fragment(home, ActivityFragment.class).getView().findViewById(R.id.rvEvents);
        host.runUntil("the follow in the feed", () -> rowText(events, 0, R.id.txtArtistName).contains("Bea"), 30000);
        // The extra second lets any duplicate of the follow event reach the feed before the count
        // is checked.
        host.run(1000);
        assertEquals("the one follow, once", 1, events.getAdapter().getItemCount());
        events.getChildAt(0).performClick();
        assertEquals(bea, host.waitFor(UserActivity.class, 30000).getUserIdExtra());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Answers an empty string when the row is not attached yet or lacks the view, so runUntil
     * predicates stay false instead of throwing. For example, an empty list has childCount 0, and
     * 0 <= 0 gives "".
     */
    private static String rowText(RecyclerView list, int row, int id) {
        if (list.getChildCount() <= row || list.getChildAt(row).findViewById(id) == null)
            return "";
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
