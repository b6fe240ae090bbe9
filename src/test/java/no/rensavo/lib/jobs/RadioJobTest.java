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
import no.rensavo.lib.playback.PlaybackController;

import static no.rensavo.lib.AppHost.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The radio tab shows the stations of banner group 7's collections; tapping one plays its playlist for a paid
 * user, while a guest (visitor) gets the sign-in / subscription choice and no stream is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioJobTest {
    @Test
    public void paidUserPlaysAStation() throws Exception {
        AppHost host = AppHost.launchSignedIn("8801700000007", true);

        RecyclerView stations = openRadioTab(host);
        // the player's states with their tracks (1:id playing): Robolectric's audio output takes a whole track at once,
        // so a track is playing for a moment only and the state is taken from the player's broadcasts
        java.util.List<String> events = PlayerJobTest.recordPlayback(() -> { });
        stations.getChildAt(0).findViewById(R.id.imgCover).performClick();
        // the first station of "Day Stations" is the playlist 405, Morning Market Radio
        host.runUntil("a stream", () -> AppHost.server().requests().stream().anyMatch(r -> r.matches("GET /v2/streams/online/\\d+ -> 200")), 15000);
        host.runUntil("playback", () -> events.stream().anyMatch(e -> e.startsWith("1:")), 15000);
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

    /**
     * Home's second tab; waits for the first station collection's banners. The radio pager makes its station pages
     * anew each time their banners arrive, and a page's list ignores taps within 300 ms of its making: this waits
     * until the list has stayed the same for a second.
     */
    private static RecyclerView openRadioTab(AppHost host) throws Exception {
        ViewPager tabs = host.current().findViewById(R.id.pager);
        tabs.setCurrentItem(1);
        RecyclerView[] shown = {null};
        long[] since = {0};
        host.runUntil("the stations", () -> {
            RecyclerView rv = host.current().findViewById(R.id.rvBanners);
            if (rv == null || rv.getChildCount() == 0 || !texts(host.current().getWindow().getDecorView()).contains("[Day Stations]"))
                rv = null;
            if (rv != shown[0]) {
                shown[0] = rv;
                since[0] = System.currentTimeMillis();
            }
            return rv != null && System.currentTimeMillis() - since[0] >= 1000;
        }, 15000);
        return shown[0];
    }
}
