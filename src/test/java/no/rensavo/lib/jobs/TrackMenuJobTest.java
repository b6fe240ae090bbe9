/*
 * Opens a track's menu from search as a signed-in user and uses each row in turn, checking the
 * result at the stub server, in the screen it opens, or in the intent it sends out, then recreates
 * the screen while the menu is open. A second test starts as a visitor and checks that tapping
 * favourite shows another dialog and hides the menu. Each step opens the menu afresh through
 * SignedInUser.trackMenuFromSearch instead of reusing an earlier one.
 */
package no.rensavo.lib.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.TrackStatusInformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** A track's menu: favourite, go to its album and artist, share, download. */
@RunWith(RobolectricTestRunner.class)
public class TrackMenuJobTest {
    private static final String MSISDN = "+8801711000012";

    @Test
    public void favouriteAlbumArtistShareDownload() throws Exception {
        AppHost host = AppHost.launchSignedIn(MSISDN, true);

        SignedInUser.trackMenuFromSearch(host, "rooftop rain").findViewById(R.id.rlFavourite).performClick();
        // The favourite reaches the server asynchronously, so this polls the stub server by number
        // until track 301 is listed.
        host.runUntil("favourite at the server", () -> AppHost.server().isFavourite(MSISDN, "tracks", "301"), 10000);

        SignedInUser.trackMenuFromSearch(host, "rooftop rain").findViewById(R.id.rlGoToAlbum).performClick();
        ArtistAlbumsActivity album = host.waitFor(ArtistAlbumsActivity.class, 5000);
        assertEquals("201", album.getIntent().getStringExtra("AlbumId"));
        // Finished after its check, so the next step opens the menu again from the screen below.
        album.finish();

        SignedInUser.trackMenuFromSearch(host, "rooftop rain").findViewById(R.id.rlGoToArtist).performClick();
        ArtistActivity artist = host.waitFor(ArtistActivity.class, 5000);
        assertEquals("101", artist.getIntent().getStringExtra("ArtistId"));
        artist.finish();

        SignedInUser.trackMenuFromSearch(host, "rooftop rain").findViewById(R.id.rlShare).performClick();
        // host.outside holds the intents sent out of the app; the share row must produce a
        // chooser, and the SEND intent inside that chooser carries the text.
        host.runUntil("share chooser", () -> host.outside.stream().anyMatch(i -> Intent.ACTION_CHOOSER.equals(i.getAction())), 10000);
        Intent send = host.outside.stream().filter(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).findFirst().get()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only the ending is checked: any link whose path ends in the track's id passes.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/tracks/301"));

        SignedInUser.trackMenuFromSearch(host, "rooftop rain").findViewById(R.id.rlDownload).performClick();
        // The wait ends once the informer gives a nonzero status for track 301; a menu opened
        // afterwards must show Remove and hide Download.
        host.runUntil("track downloaded", () -> TrackStatusInformer.getStatus("301") != 0, 20000);
        Dialog menu = SignedInUser.trackMenuFromSearch(host, "rooftop rain");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rlDownloadRemove).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.rlDownload).getVisibility());

        // the open menu outlives its screen being recreated, as on a rotation
        host.stack.get(host.stack.size() - 1).recreate();
        // Gives the recreated activity time to restore its fragments before the sheet is looked
        // up.
        host.run(300);
        // The sheet is found by its fragment tag in the new HomeActivity, and its track name
        // proves the restored dialog shows the same track.
        Dialog restored = ((DialogFragment) ((HomeActivity) host.current()).getSupportFragmentManager().findFragmentByTag("BottomSheet Fragment")).getDialog();
        assertEquals("Rooftop Rain", ((TextView) restored.findViewById(R.id.txtTrackName)).getText().toString());
    }

    /** A visitor's favourite is refused: the upsell ("blur") dialog shows instead. */
    @Test
    public void visitorGetsUpsellInsteadOfFavourite() throws Exception {
        AppHost host = AppHost.launch();
        host.waitFor(HomeActivity.class, 30000);
        // Checked first so that the upsell below can be tied to the visitor state, not to a failed
        // sign-in.
        assertTrue(LoginManager.get().isVisitor());
        Dialog menu = SignedInUser.trackMenuFromSearch(host, "rooftop rain");
        menu.findViewById(R.id.rlFavourite).performClick();
        host.run(500);
        Dialog upsell = ShadowDialog.getLatestDialog();
        // A different dialog showing while the menu is hidden is what marks the refused favourite.
        assertNotSame(menu, upsell);
        assertTrue(upsell.isShowing());
        assertTrue(!menu.isShowing());
    }
}
