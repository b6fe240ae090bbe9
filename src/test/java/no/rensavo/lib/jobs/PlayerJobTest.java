package no.rensavo.lib.jobs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.playback.PlaybackController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The player's controls on a queued album, for a signed-in, paid user. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {
    static final String PHONE = "+8801712345678";

    /** Opens an album page and taps its Play, which queues the album and plays it. */
    static ArtistAlbumsActivity openAlbum(AppHost host, String albumId, String firstTrack) throws Exception {
        Activity from = host.current();
        from.startActivity(new Intent(from, ArtistAlbumsActivity.class).putExtra("AlbumId", albumId));
        ArtistAlbumsActivity album = host.waitFor(ArtistAlbumsActivity.class, 10000);
        host.runUntil("album tracks", () -> host.screen().contains("[" + firstTrack + "]"), 10000);
        album.findViewById(R.id.ibPlay).performClick();
        return album;
    }

    static View player(Activity activity, int id) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("player").getView().findViewById(id);
    }

    /** The player's states as the app broadcasts them to its screens, with the track each one was for. */
    static List<String> recordPlayback(Runnable onEvent) {
        List<String> events = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getIntExtra("PlaybackEvent", -1) + ":" + PlaybackController.get().getCurrentTrackInfoId());
                onEvent.run();
            }
        }, new IntentFilter("no.rensavo.PLAYBACK"));
        return events;
    }

    /**
     * Robolectric's audio output takes a whole track at once, so a track plays to its end within a second or two of
     * the test's clock; each control is checked by the player states it brings about (1 playing, 2 paused, 8 stopped).
     */
    @Test
    public void playsAnAlbumAndTheControlsDriveThePlayer() throws Exception {
        AppHost host = AppHost.launchSignedIn(PHONE, true);
        PlaybackController pc = PlaybackController.get();
        Activity[] album = {null};
        boolean[] pauseOnPlay = {true};
        List<String> events = recordPlayback(() -> {
            if (pauseOnPlay[0] && pc.isPlaying()) {
                pauseOnPlay[0] = false;
                player(album[0], R.id.chkPlayPause).performClick();
            }
        });
        album[0] = openAlbum(host, "201", "Rooftop Rain");

        // Play queues the album and plays its first track; pause as soon as it plays, then play on to the end
        host.runUntil("paused (or, past the whole track, gone on)", () -> events.contains("2:301") || events.contains("1:302"), 15000);
        host.run(300);
        // the pause may come after the audio output has taken the whole track: then the album has gone on by itself
        if (pc.getPlayerService().getState() == 2)
            player(album[0], R.id.chkPlayPause).performClick();
        host.runUntil("album played", () -> events.contains("1:303") && events.contains("8:303"), 20000);
        assertTrue(events.indexOf("1:302") < events.indexOf("1:303"));
        // The player's cover flow plays the cover it settles on, a second after its last change
        // (FullscreenPlayerFragment.initTimer); tracks here end within a second, so each control waits for it to settle.
        settle(host);
        assertEquals(2, pc.getPositionInOrder());
        host.runUntil("the last track at its end", () -> pc.getCurrentPosition() >= 30000, 10000);

        // previous goes back one track
        events.clear();
        player(album[0], R.id.imgBackward).performClick();
        host.runUntil("previous track", () -> events.contains("1:302"), 10000);
        host.runUntil("to the end again", () -> events.contains("8:303"), 10000);

        // the queue panel and the cover flow hold the album
        assertEquals(3, ((ListView) player(album[0], R.id.lvQueue)).getAdapter().getCount());
        assertEquals(5, ((AdapterView<?>) player(album[0], R.id.coverflow)).getAdapter().getCount());

        // next: back one track and, while it loads, on again
        settle(host);
        events.clear();
        player(album[0], R.id.imgBackward).performClick();
        player(album[0], R.id.imgForward).performClick();
        host.runUntil("next track", () -> events.contains("8:303"), 10000);
        assertTrue(events.contains("1:303"));
        assertFalse(events.contains("1:302"));

        // seek: a tap in the middle of the seek bar while a track loads starts it there
        settle(host);
        events.clear();
        player(album[0], R.id.imgBackward).performClick();
        host.runUntil("loading", () -> pc.isFetchingUrl(), 10000);
        SeekBar seek = (SeekBar) player(album[0], R.id.progressBar);
        touch(seek, MotionEvent.ACTION_DOWN);
        touch(seek, MotionEvent.ACTION_UP);
        assertTrue(seek.getProgress() > 10000);
        assertEquals(seek.getProgress(), pc.getCurrentPosition());
        host.runUntil("seeked track plays", () -> events.contains("1:302"), 10000);

        // shuffle and repeat
        player(album[0], R.id.chkShuffle).performClick();
        assertTrue(pc.getShuffle());
        String repeat = pc.getRepeat();
        player(album[0], R.id.chkRepeat).performClick();
        assertEquals("none".equals(repeat) ? "single" : "single".equals(repeat) ? "all" : "none", pc.getRepeat());
    }

    /**
     * Leaving a page ends its player's cover-flow timer; back on a page whose player still shows the earlier, shorter
     * queue, Share and the track menu are tapped before the new queue reaches it.
     */
    @Test
    public void backOnAPageWhosePlayerShowsTheEarlierQueue() throws Exception {
        AppHost host = AppHost.launchSignedIn(PHONE, true);
        PlaybackController pc = PlaybackController.get();
        ArtistAlbumsActivity shorter = openAlbum(host, "202", "Last Bus Home");
        host.runUntil("the two tracks queued", () -> pc.getTrackQueue().getTracksIDs().size() == 2, 10000);
        shorter.startActivity(new Intent(shorter, ArtistAlbumsActivity.class).putExtra("AlbumId", "201"));
        host.runUntil("the three-track album", () -> host.screen().contains("[0 Followers | 3 Songs]"), 10000);
        ArtistAlbumsActivity longer = (ArtistAlbumsActivity) host.current();
        longer.findViewById(R.id.ibPlay).performClick();
        host.runUntil("the third track of three", () -> pc.getPositionInOrder() == 2, 20000);
        Fragment player = longer.getSupportFragmentManager().findFragmentByTag("player");
        longer.finish();
        host.runUntil("back on the two-track album", () -> host.current() == shorter, 5000);
        player(shorter, R.id.ibShare).performClick();
        player(shorter, R.id.ibContextMenu).performClick();
        host.run(300);

        Field timer = player.getClass().getDeclaredField("timer");
        timer.setAccessible(true);
        assertThrows("the left page's timer is cancelled", IllegalStateException.class,
                () -> ((Timer) timer.get(player)).schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 0));
    }

    private static void settle(AppHost host) throws Exception {
        host.run(1600);
    }

    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
