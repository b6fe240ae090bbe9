package co.gpmusic;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.Solver;

/**
 * The gp app's switches. Guests use the app as visitors, playback checks the subscription first,
 * the player panel shows the mini player, and the social rows and menus are on. Everything else
 * keeps the base value.
 */
public class GpSolver extends Solver {

    /**
     * The first letter is upper-cased for the User-Agent.
     */
    @Override
    public String getAppName() {
        return "gpmusic";
    }

    /**
     * The User-Agent drops the first character, so the version name follows a "v".
     */
    @Override
    public String getVersionName() {
        return "v" + BeatApp.getVersionName();
    }

    @Override
    public boolean visitorModeEnabled() {
        return true;
    }

    @Override
    public boolean checkForSubscriptionBeforePlay() {
        return true;
    }

    @Override
    public boolean showMiniPlayer() {
        return true;
    }

    @Override
    public boolean socialEnabled() {
        return true;
    }
}
