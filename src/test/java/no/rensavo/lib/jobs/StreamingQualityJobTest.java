/*
 * Plays an album and checks that its stream request asked for the normal format, then picks low on
 * the player's quality sheet and checks that the next stream request, made by stepping back a
 * track, asks for low. PlayerJobTest's helpers give the signed-in start, the playback event log
 * and the player's views, and the format is read from the stub server's record of the last stream
 * request's X-Audio-Formats header.
 */
package no.rensavo.lib.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;

import static org.junit.Assert.assertEquals;

/** The player's streaming quality sheet sets the audio format the stream requests ask for. */
@RunWith(RobolectricTestRunner.class)
public class StreamingQualityJobTest {
    @Test
    public void theChosenQualityReachesTheStreamRequest() throws Exception {
        AppHost host = AppHost.launchSignedIn(PlayerJobTest.PHONE, true);
        List<String> events = PlayerJobTest.recordPlayback(() -> { });
        Activity album = PlayerJobTest.openAlbum(host, "201", "Rooftop Rain");
        host.runUntil("album played", () -> events.contains("8:303"), 20000);
        assertEquals("*/normal", AppHost.server().lastStreamAudioFormats());

        PlayerJobTest.player(album, R.id.ibStreamingQuality).performClick();
        // Waiting for the rlLow view, not just any dialog, makes sure the latest dialog is the
        // quality sheet and that its layout is in place.
        host.runUntil("quality sheet", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.rlLow) != null, 5000);
        Dialog sheet = ShadowDialog.getLatestDialog();
        int highlight = album.getResources().getColor(R.color.main_color);
        // Before any choice, Normal is drawn in the main colour, matching the format the first
        // request sent.
        assertEquals(highlight, ((TextView) sheet.findViewById(R.id.tvNormal)).getCurrentTextColor());
        sheet.findViewById(R.id.rlLow).performClick();
        host.runUntil("sheet closed", () -> !sheet.isShowing(), 5000);

        // Cleared so that the wait below is satisfied only by the playback that follows the
        // backward tap.
        events.clear();
        PlayerJobTest.player(album, R.id.imgBackward).performClick();
        host.runUntil("previous track", () -> events.contains("1:302"), 10000);
        assertEquals("*/low", AppHost.server().lastStreamAudioFormats());
    }
}
