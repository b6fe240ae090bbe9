package no.rensavo.lib.jobs;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.AddToPlaylistActivity;
import no.rensavo.lib.activities.ContentActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.playback.PlaybackController;

import static org.junit.Assert.assertEquals;

/** Create a playlist and add a track to it; My Playlists: queue, rename and delete. */
@RunWith(RobolectricTestRunner.class)
public class MyPlaylistsJobTest {
    private static final String MSISDN = "+8801711000011";

    @Test
    public void createAddRenameDelete() throws Exception {
        AppHost host = AppHost.launchSignedIn(MSISDN, true);

        // A track's menu -> "add to playlist" -> "create new playlist", then pick the new playlist.
        SignedInUser.trackMenuFromSearch(host, "rooftop rain").findViewById(R.id.rlAddToPlaylist).performClick();
        AddToPlaylistActivity add = host.waitFor(AddToPlaylistActivity.class, 5000);
        ListView list = add.findViewById(R.id.listView);
        host.runUntil("playlists to add to", () -> list.getAdapter() != null, 10000);
        tapRow(list, 0);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.edit_field)).setText("Road Trip");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil("playlist created at the server", () -> AppHost.server().playlistsOf(MSISDN).containsKey("Road Trip"), 10000);
        // The picker's list was reloaded before the creation reached the server, so it is opened again.
        add.findViewById(R.id.ibBack).performClick();
        host.waitFor(HomeActivity.class, 5000);
        SignedInUser.trackMenuFromSearch(host, "rooftop rain").findViewById(R.id.rlAddToPlaylist).performClick();
        add = host.waitFor(AddToPlaylistActivity.class, 5000);
        ListView list2 = add.findViewById(R.id.listView);
        host.runUntil("new playlist listed", () -> list2.getAdapter() != null && row(list2, "Road Trip") >= 0, 10000);
        tapRow(list2, row(list2, "Road Trip"));
        host.waitFor(HomeActivity.class, 5000);
        host.runUntil("playlist with the track at the server",
                () -> Collections.singletonList("301").equals(AppHost.server().playlistsOf(MSISDN).get("Road Trip")), 10000);

        // My Music -> Playlists: rename, then delete. The list is reloaded when the screen opens.
        RecyclerView grid = openMyPlaylists(host, "Road Trip");
        tile(grid, "Road Trip").performLongClick();
        host.run(200);
        AppHost.clickPopupItem("Add to queue");
        host.runUntil("playlist queued", () -> PlaybackController.get().getQueueSize() == 1, 10000);
        host.run(400);
        tile(grid, "Road Trip").performLongClick();
        host.run(200);
        AppHost.clickPopupItem("Rename");
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_field)).setText("Long Trip");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil("renamed at the server", () -> AppHost.server().playlistsOf(MSISDN).containsKey("Long Trip"), 10000);
        host.current().finish();
        grid = openMyPlaylists(host, "Long Trip");

        tile(grid, "Long Trip").performLongClick();
        host.run(200);
        AppHost.clickPopupItem("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil("deleted at the server", () -> AppHost.server().playlistsOf(MSISDN).isEmpty(), 10000);
        host.current().finish();
        RecyclerView after = openMyPlaylists(host, "Create new playlist");
        host.run(1000);
        assertEquals(null, tile(after, "Long Trip"));
    }

    /** Home -> My Music -> Playlists, until a tile with that title shows. */
    private static RecyclerView openMyPlaylists(AppHost host, String title) throws Exception {
        HomeActivity home = host.waitFor(HomeActivity.class, 5000);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        host.run(400);
        RecyclerView myMusic = myMusicList(home.getWindow().getDecorView());
        // The rows of My Music are songs, albums, artists, downloads, playlists.
        myMusic.findViewHolderForAdapterPosition(4).itemView.performClick();
        ContentActivity content = host.waitFor(ContentActivity.class, 5000);
        RecyclerView grid = content.findViewById(R.id.rvFavourite);
        host.runUntil("my playlists showing " + title, () -> tile(grid, title) != null, 10000);
        host.run(400); // the list ignores taps within 300 ms of the last one (or of its creation)
        return grid;
    }

    private static RecyclerView myMusicList(android.view.View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof no.rensavo.lib.adapters.recycler.MyMusicAdapter)
            return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = myMusicList(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null)
                    return r;
            }
        return null;
    }

    static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(((PlaylistInfo) list.getAdapter().getItem(i)).title))
                return i;
        return -1;
    }

    /** A tap on a row of the add-to-playlist list (each row handles its own clicks). */
    static void tapRow(ListView list, int position) throws Exception {
        Thread.sleep(350); // the adapter ignores taps closer together than 300 ms
        list.getAdapter().getView(position, null, list).performClick();
    }

    private static android.view.View tile(RecyclerView grid, String title) {
        grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(grid.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(grid.getHeight(), android.view.View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.widget.TextView name = grid.getChildAt(i).findViewById(R.id.txtAlbum);
            if (name != null && title.contentEquals(name.getText()))
                return grid.getChildAt(i);
        }
        return null;
    }
}
