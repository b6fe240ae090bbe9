package no.rensavo.lib.jobs;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.ContentActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.playback.PlaybackController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user's own playlist, opened from My Music: it plays; edit mode renames it, reorders and removes tracks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")  // tall enough to lay out every track row
public class PlaylistPageJobTest {
    private static final String USER = "8801710000010";

    @Test
    public void userPlaysAndEditsOwnPlaylist() throws Exception {
        AppHost.server().markPaid(AppHost.server().addUser(USER, null));
        String id = AppHost.server().createPlaylist(USER, "Road Songs", "301", "306", "310");
        AppHost host = AppHost.launch(USER);
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2, false);  // My Music
        host.runUntil("my music", () -> host.shows("Playlists"), 10000);
        host.clickText("Playlists");
        host.waitFor(ContentActivity.class, 10000);
        host.runUntil("my playlists", () -> host.screen().contains("[Road Songs]"), 15000);
        host.run(300);  // the list drops taps in its first 300 ms (FilteredDataAdapter's click throttle)
        host.clickText("Road Songs");
        PlaylistActivity page = host.waitFor(PlaylistActivity.class, 10000);
        host.runUntil("playlist tracks", () -> host.screen().contains("[Rooftop Rain] [Nila Rahman] [Paper Sails] [The Paper Boats] [Lighthouse]"), 15000);
        host.run(500);
        assertFalse("the page plays nothing before a tap", Arrays.asList("301", "306", "310").contains(PlaybackController.get().getCurrentTrackId()));
        page.findViewById(R.id.ibPlay).performClick();
        host.runUntil("playlist playing", () -> Arrays.asList("301", "306", "310").contains(PlaybackController.get().getCurrentTrackId()), 10000);

        host.clickText("Edit");
        host.run(300);
        ((EditText) page.findViewById(R.id.etTitle)).setText("Road Trip");
        RecyclerView list = page.findViewById(R.id.rvPlaylist);
        drag(host, list, 1, 2);  // Rooftop Rain below Paper Sails
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.imgRemove).performClick();  // Lighthouse
        host.run(200);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
        host.clickText("Done");

        host.runUntil("the edit on the server", () -> Arrays.asList("Road Trip", "306", "301").equals(AppHost.server().playlist(id)), 10000);
        host.run(1000);
        assertTrue(host.screen(), host.screen().contains("[Edit] [Road Trip] [Road Trip] [2 Songs] [Follow] [Paper Sails] [The Paper Boats] [Rooftop Rain] [Nila Rahman]"));
    }

    /** Someone else's playlist: no edit button; Follow follows the playlist at the server. */
    @Test
    public void someoneElsesPlaylistIsFollowedNotEdited() throws Exception {
        AppHost host = AppHost.launchSignedIn("8801710000011", false);
        HomeActivity home = (HomeActivity) host.current();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4, false);  // search: trending chips
        host.runUntil("trending chips", () -> host.shows("Guitar Pop Hour"), 15000);
        host.run(300);  // the chips drop taps in their first 300 ms (TrendingBannersAdapter's click throttle)
        AppHost.clickText(home.findViewById(R.id.rvTrending), "Guitar Pop Hour");  // the chip, not the Home tab's shelf title
        PlaylistActivity page = host.waitFor(PlaylistActivity.class, 10000);
        host.runUntil("playlist tracks", () -> host.screen().contains("[Paper Sails]"), 15000);
        assertEquals(View.GONE, page.findViewById(R.id.editSave).getVisibility());
        host.clickText("Follow");
        host.runUntil("the playlist followed at the server", () -> AppHost.server().isFavourite("8801710000011", "playlists", "402"), 10000);
    }

    /**
     * Presses the row's grip and moves it a little past the target row, as a finger would, in one
     * stroke (idling the looper mid-drag would keep ItemTouchHelper's auto-scroll frames coming).
     */
    private static void drag(AppHost host, RecyclerView list, int from, int to) throws Exception {
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        View grip = row.findViewById(R.id.list_row_draganddrop_touchview);
        int[] l = new int[2], g = new int[2];
        list.getLocationInWindow(l);
        grip.getLocationInWindow(g);
        float x = g[0] - l[0] + grip.getWidth() / 2f, y = g[1] - l[1] + grip.getHeight() / 2f;
        float dy = (to - from) * row.getHeight() * 1.2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // the first move only lets ItemTouchHelper take over the stroke; the next ones move the row
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        host.run(300);
    }
}
