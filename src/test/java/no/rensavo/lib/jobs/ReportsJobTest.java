package no.rensavo.lib.jobs;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.playback.RewardsManager;

/** A played track is reported (play.started, then play.ended), and the coin balance the server counts comes back. */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobTest {
    private static final String NUMBER = "8801710000026";

    @Test
    public void playsAreReportedAndCoinsComeBack() throws Exception {
        AppHost host = AppHost.launchSignedIn(NUMBER, true);
        HomeActivity home = (HomeActivity) host.current();
        String me = LoginManager.get().getLoggedUserId();

        PlaybackController.get().playTrackConfig("301", PlaybackController.HowPlay.PLAY_NOW, 0, 0,
                new StreamContext("201", StreamContext.EntityType.ALBUM));
        host.runUntil("play.started reported", () -> AppHost.server().reports(me).contains("play.started:301"), 20000);
        PlaybackController.get().stop();
        // the app sends one batch of reports at a time, and a report it could not send then goes with the next one
        PlaybackController.get().playTrackConfig("302", PlaybackController.HowPlay.PLAY_NOW, 0, 0,
                new StreamContext("201", StreamContext.EntityType.ALBUM));
        host.runUntil("play.ended reported", () -> AppHost.server().reports(me).contains("play.ended:301"), 20000);
        // a point for each play.ended the server holds
        TextView points = ProfileNav.find(home.getWindow().getDecorView(), TextView.class, t -> t.getId() == R.id.tvPointsCount);
        host.runUntil("coins", () -> {
            String ended = String.valueOf(AppHost.server().reports(me).stream().filter(r -> r.startsWith("play.ended:")).count());
            return RewardsManager.get().getCoins(false).equals(ended) && points.getText().toString().equals(ended);
        }, 10000);
    }
}
