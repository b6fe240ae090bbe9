package no.rensavo.lib.jobs;

import androidx.viewpager.widget.ViewPager;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.fragments.SettingsFragment;

/** Home's Profile tab for the signed-in user: opening it, its pages' fragments, and leaving and coming back to the app. */
final class ProfileTab {
    private ProfileTab() {
    }

    /** Opens Home's Profile tab and waits for its Settings page (the profile pager makes its pages with it). */
    static HomeActivity open(AppHost host) throws Exception {
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        host.runUntil("Settings page", () -> ProfileNav.fragment(home, SettingsFragment.class) != null
                && ProfileNav.fragment(home, SettingsFragment.class).getView() != null, 30000);
        host.run(1000);
        return home;
    }

    /** The user leaves the app (home key) and comes back to it. */
    static void leaveAndComeBack(AppHost host) throws Exception {
        host.stack.get(host.stack.size() - 1).pause().stop();
        host.run(100);
        host.stack.get(host.stack.size() - 1).restart().resume();
        host.run(100);
    }
}
