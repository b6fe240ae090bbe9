package no.rensavo.lib.jobs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.SearchView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.adapters.EditableTracksAdapter;
import no.rensavo.lib.adapters.recycler.ArtistAlbumAdapter;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The play queue when a track that plays is asked to play again at the head of its album, and a track queued twice. */
@RunWith(RobolectricTestRunner.class)
public class PlayQueueJobTest {
    /** A track played from Search, then its album opened from the track's menu and that track tapped there: the album is the queue, its first track once. */
    @Test
    public void albumOpenedWhileItsFirstTrackPlaysQueuesItOnce() throws Exception {
        AppHost host = AppHost.launchSignedIn(PlayerJobTest.PHONE, true);
        HomeActivity home = (HomeActivity) host.current();
        PlaybackController pc = PlaybackController.get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(4);
        ((SearchView) home.findViewById(R.id.svSearch)).setQuery("paper sails", false);
        host.runUntil("search results", () -> host.shows("Paper Sails"), 15000);
        host.run(400);  // the results drop taps in their first 300 ms
        host.clickText("Paper Sails");
        host.runUntil("the track plays", () -> "306".equals(pc.getCurrentTrackId()), 10000);
        SignedInUser.trackMenuFromSearch(host, "paper sails").findViewById(R.id.rlGoToAlbum).performClick();
        ArtistAlbumsActivity album = host.waitFor(ArtistAlbumsActivity.class, 10000);
        RecyclerView tracks = ProfileNav.find(album.getWindow().getDecorView(), RecyclerView.class, r -> r.getAdapter() instanceof ArtistAlbumAdapter);
        host.runUntil("album tracks", () -> {
            tracks.scrollToPosition(1);  // below the header and the player bar
            return AppHost.viewWithText(tracks, "Paper Sails") != null;
        }, 10000);
        host.run(400);  // the page drops taps in its first 300 ms
        AppHost.clickText(tracks, "Paper Sails");
        host.runUntil("the album queued", () -> pc.getTrackQueue().getTracksIDs().size() >= 4, 10000);
        host.run(500);
        List<String> ids = new ArrayList<>();
        pc.getTrackQueue().getTracksIDs().forEach(t -> ids.add(t.id));
        assertEquals(Arrays.asList("306", "307", "308", "309"), ids);

        // a track queued twice that the device has not stored: the queue list tells its two rows apart
        BeatDB.get().getWritableDatabase().delete("tracks", "id = ?", new String[]{"318"});
        List<Track> twice = new ArrayList<>();
        LocalBroadcastManager.getInstance(album).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!DataProvider.TYPE_TRACKS_QUEUE.equals(intent.getStringExtra("DataType")))
                    return;
                List<Track> queue = ((ListData<Track>) intent.getParcelableExtra("V2ApiResult")).getFirstList();
                if (queue.size() == 2 && "318".equals(queue.get(0).id))
                    twice.addAll(queue);
            }
        }, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        DataProvider.get().requestQueuePlaylist(new ArrayList<>(Arrays.asList("318", "318")));
        host.runUntil("the queue's tracks", () -> twice.size() == 2, 10000);
        EditableTracksAdapter rows = new EditableTracksAdapter(album, true, false, twice, position -> {});
        assertNotEquals(rows.getItemId(0), rows.getItemId(1));
    }
}
