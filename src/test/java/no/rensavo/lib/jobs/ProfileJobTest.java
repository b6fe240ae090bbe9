/*
 * Signs a user in, opens Home's Profile tab, posts two finished plays straight to the test server,
 * then leaves and comes back so the header can show two coins. It then opens the profile editor
 * from the header's edit link, fills in first name, last name and email and submits. After waiting
 * in real time for the PATCH to reach the server, it checks both the header's name and the
 * server's stored user.
 */
package no.rensavo.lib.jobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.ProfileActivity;
import no.rensavo.lib.fragments.ProfilePagerFragment;

import static org.junit.Assert.assertEquals;

/** The Profile tab's header (name, followers, following, coins) and editing the profile in ProfileActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    @Test
    public void headerShowsCoinsAndTheEditedProfileReachesTheServer() throws Exception {
        AppHost host = AppHost.launchSignedIn("+881900000010", false);
        String me = LoginManager.get().getLoggedUserId();
        ProfileTab.open(host);
        // two finished plays, reported earlier: two coins
        for (int i = 0; i < 2; i++)
            AppHost.server().call(me, "POST", "player/reports", "{\"event\":\"play.ended\",\"track_id\":\"301\"}");
        // The plays were posted behind the app's back, so the top activity is paused, stopped and
        // resumed to give the header a chance to load the count again.
        ProfileTab.leaveAndComeBack(host);

        HomeActivity home = (HomeActivity) host.current();
        View header = ProfileNav.fragment(home, ProfilePagerFragment.class).getView();
        host.runUntil("the coins", () -> "2".equals(text(header, R.id.tvPointsCount)), 30000);
        assertEquals(View.VISIBLE, header.findViewById(R.id.rlHeader).getVisibility());
        assertEquals("0", text(header, R.id.tvFollowersCount));

        header.findViewById(R.id.tvUserEdit).performClick();
        ProfileActivity edit = host.waitFor(ProfileActivity.class, 30000);
        host.run(500);
        // The edit form is taken as the content view's last child; children 0, 1 and 2 are filled
        // as first name, last name and email, and child 3 is the button that submits them.
        ViewGroup form = (ViewGroup) ((ViewGroup) edit.findViewById(R.id.content)).getChildAt(
                ((ViewGroup) edit.findViewById(R.id.content)).getChildCount() - 1);
        ((EditText) form.getChildAt(0)).setText("Ann");
        ((EditText) form.getChildAt(1)).setText("Lee");
        ((EditText) form.getChildAt(2)).setText("ann@example.com");
        ((Button) form.getChildAt(3)).performClick();
        // On a device the PATCH, started at once on ChangesManager's pool, is served long before Home is back and
        // asks for the user again; under a loaded test machine the looper is held until it has been.
        long end = System.currentTimeMillis() + 30000;
        // This polls the server's request log on the wall clock, not the host's clock, and gives
        // up after 30 s, leaving the later waits to fail. The trailing space in the prefix keeps
        // an id that merely starts with this user's id from matching.
        while (AppHost.server().requests().stream().noneMatch(l -> l.startsWith("PATCH /v2/users/" + me + " "))
                && System.currentTimeMillis() < end)
            Thread.sleep(5);

        host.waitFor(HomeActivity.class, 30000);
        host.runUntil("the new name in the header", () -> "Ann Lee".equals(text(header, R.id.tvUserTitle)), 30000);
        // The user is read back through the server's own GET, so the asserts check what was
        // stored, not only what the header shows.
        JsonObject user = AppHost.server().call(me, "GET", "users/" + me, null).getAsJsonObject("body").getAsJsonObject("user");
        assertEquals("Ann", user.get("firstname").getAsString());
        assertEquals("Lee", user.get("lastname").getAsString());
        assertEquals("ann@example.com", user.get("email").getAsString());
    }

    /**
     * The view under the id must be a TextView; a missing id ends in a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
