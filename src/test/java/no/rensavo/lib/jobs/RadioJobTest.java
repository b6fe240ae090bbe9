package no.rensavo.lib.jobs;


import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.retrofit.AuthManager;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.LoginManagerDialogHelper;
import stub.server.StubServer;

import static no.rensavo.lib.jobs.HomeFeedJobTest.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J7: the radio tab shows the stations of banner group 7's collections; tapping one plays its playlist for a paid
 * user, while a guest (visitor) gets the sign-in / subscription choice and no stream is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioJobTest {
    @Test
    public void paidUserPlaysAStation() throws Exception {
        AppHost host = AppHost.launch();
        HomeActivity guestHome = host.waitFor(HomeActivity.class, 30000);
        // the operator's signed number, as Splash sends it when the operator answers; then the app's restart after sign-in
        String msisdn = "8801700000007";
        AuthManager.requestTokenV2FromSignedMsisdn(msisdn, StubServer.signature(msisdn), null);
        host.runUntil("sign-in", () -> !LoginManager.get().isVisitor() && !"-777".equals(LoginManager.get().getLoggedUserId()), 10000);
        AppHost.server().markPaid(msisdn);
        LoginManagerDialogHelper.get().reloadApp();
        host.runUntil("home again", () -> host.current() instanceof HomeActivity && host.current() != guestHome, 30000);
        host.runUntil("the subscription", () -> LoginManager.get().hasSubscription(), 10000);

        RecyclerView stations = openRadioTab(host);
        stations.getChildAt(0).findViewById(R.id.imgCover).performClick();
        // the first station of "Day Stations" is the playlist 405, Morning Market Radio
        host.runUntil("a stream", () -> AppHost.server().requests().stream().anyMatch(r -> r.matches("GET /v2/streams/online/\\d+ -> 200")), 15000);
        host.runUntil("playback", () -> PlaybackController.get().isPlaying(), 15000);
        // the station plays its playlist's tracks, shuffled and repeated
        assertTrue(java.util.List.of("313", "314", "315", "318").contains(PlaybackController.get().getCurrentTrackInfo().id));
        assertTrue(AppHost.server().requests().contains("GET /v2/playlists/405 -> 200"));
        assertTrue(AppHost.server().requests().stream().anyMatch(r -> r.startsWith("GET /media/")));
    }

    @Test
    public void guestIsAskedToSubscribeOrSignInInsteadOfPlaying() throws Exception {
        AppHost host = AppHost.launch();
        host.waitFor(HomeActivity.class, 30000);
        RecyclerView stations = openRadioTab(host);
        int before = AppHost.server().requests().size();
        stations.getChildAt(0).findViewById(R.id.imgCover).performClick();
        host.runUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        host.run(1000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("[" + host.current().getString(R.string.visitor_sign_in_title) + "]")
                && shown.contains("[" + host.current().getString(R.string.subscription) + "]")
                && shown.contains("[" + host.current().getString(R.string.sign_in) + "]"));
        assertFalse(PlaybackController.get().isPlaying());
        java.util.List<String> since = AppHost.server().requests().subList(before, AppHost.server().requests().size());
        assertFalse(since.toString(), since.stream().anyMatch(r -> r.contains("/streams/") || r.contains("/playlists/")));
    }

    /** Home's second tab; waits for the first station collection's banners. */
    private static RecyclerView openRadioTab(AppHost host) throws Exception {
        ViewPager tabs = host.current().findViewById(R.id.pager);
        tabs.setCurrentItem(1);
        host.runUntil("the stations", () -> {
            RecyclerView rv = host.current().findViewById(R.id.rvBanners);
            return rv != null && rv.getChildCount() > 0 && texts(host.current().getWindow().getDecorView()).contains("[Day Stations]");
        }, 15000);
        host.run(400);
        return host.current().findViewById(R.id.rvBanners);
    }
}
