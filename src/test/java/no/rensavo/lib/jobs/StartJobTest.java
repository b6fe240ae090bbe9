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
import static org.junit.Assert.assertTrue;

/** J1: splash, guest sign-in (no operator number comes back here), first sync, home with its five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    @Test
    public void startsAsGuestAndShowsHomeWithFiveTabs() throws Exception {
        AppHost host = AppHost.launch();
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        host.run(1000);

        assertTrue(LoginManager.get().isVisitor());
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
    }
}
