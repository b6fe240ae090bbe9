/*
 * Launches the app under Robolectric and waits for its home screen twice: with no number, where
 * the user must stay a visitor and the pager must hold five pages, and with a number, where the
 * signed-in id must equal the id the stub server keeps for that number.
 */
package no.rensavo.lib.jobs;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.api.LoginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Splash, sign-in by the operator's number or as a guest (no number comes back), first sync, home with its five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    @Test
    public void startsAsGuestAndShowsHomeWithFiveTabs() throws Exception {
        AppHost host = AppHost.launch();
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        // Gives the opened home screen another 1000 ms before the visitor state and the pager are
        // checked.
        host.run(1000);

        assertTrue(LoginManager.get().isVisitor());
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
    }

    @Test
    public void signsInByTheOperatorsNumber() throws Exception {
        AppHost host = AppHost.launch("8801710000001");
        host.waitFor(HomeActivity.class, 30000);
        // Home can open before the sign-in finishes, so this waits up to 10000 ms for a logged
        // user instead of reading it at once.
        host.runUntil("the signed-in user", () -> LoginManager.get().getLoggedUser() != null, 10000);

        assertFalse(LoginManager.get().isVisitor());
        // The expected id comes from the test server's own record for the number, which ties the
        // app's session to that exact user.
        assertEquals(AppHost.server().userId("8801710000001"), LoginManager.get().getLoggedUserId());
    }
}
