package no.rensavo.lib.jobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.SubscriptionActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.playback.PlaybackController;

import static org.junit.Assert.assertFalse;

/** J14's rule: a stream the server refuses (403) opens the subscription screen. */
@RunWith(RobolectricTestRunner.class)
public class RefusedStreamJobTest {
    /** The user's subscription request was sent (so the app lets it play), but the operator never charged it. */
    @Test
    public void aRefusedStreamOpensTheSubscriptionScreen() throws Exception {
        AppHost host = AppHost.launch();
        host.waitFor(HomeActivity.class, 30000);
        PlayerJobTest.signIn(host, false);
        LoginManager.get().rememberSubscriptionWasSent("1");
        PlayerJobTest.openAlbum(host, "201", "Rooftop Rain");
        host.waitFor(SubscriptionActivity.class, 15000);
        assertFalse(PlaybackController.get().isPlaying());
    }
}
