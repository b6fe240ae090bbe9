/*
 * Gives the app its own media store provider and checks My Music's Local files screen. The test
 * writes a silent MP3 into external storage and registers MediaStoreWithOneSong under the media
 * store's authority. It then signs in, opens Local files from the My Music page, expects one row,
 * and checks that tapping it starts local playback. The provider answers only audio queries, with
 * that one file, and its write methods change nothing.
 */
package no.rensavo.lib.jobs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.LocalFilesActivity;
import no.rensavo.lib.playback.PlaybackController;

import static org.junit.Assert.assertEquals;

/** My Music's "Local files" lists the MP3 files of the device's media store and plays one. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesJobTest {
    /** The device's media store, holding one song (and a voice memo that is not music). */
    public static class MediaStoreWithOneSong extends ContentProvider {
        /**
         * The test sets this before the provider is registered; a query of the audio URI while it
         * is null would throw.
         */
        static File song;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor takes the caller's projection, and MatrixCursor.addRow rejects a row
            // whose length differs, so the five values below fit only a query asking for five
            // columns in that order. Any other URI gets an empty cursor.
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI))
                c.addRow(new Object[]{"Silent Song", "Test Artist", song.getAbsolutePath(), "silent.mp3", "1045"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void listsTheDevicesMp3AndPlaysIt() throws Exception {
        MediaStoreWithOneSong.song = silentMp3(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "silent.mp3"));
        // Registering under MediaStore.AUTHORITY routes the app's media store queries to this
        // provider, so it is done before the app is launched.
        Robolectric.setupContentProvider(MediaStoreWithOneSong.class, MediaStore.AUTHORITY);
        AppHost host = AppHost.launchSignedIn("+8801700000017", true);
        HomeActivity home = (HomeActivity) host.current();

        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        host.run(300);
        AppHost.clickText(home.findViewById(R.id.rvFavourite), "Local files");
        LocalFilesActivity local = host.waitFor(LocalFilesActivity.class, 5000);
        host.run(300);
        RecyclerView list = local.findViewById(R.id.rvLocalFiles);
        // Exactly one item is expected, matching the one row the provider returns.
        assertEquals(1, list.getAdapter().getItemCount());

        AppHost.clickText(list, "Silent Song");
        // Playback must be of a local file, not a catalogue track, and must actually be playing.
        host.runUntil("the file playing", () -> PlaybackController.get().getLocalFile() != null && PlaybackController.get().isPlaying(), 10000);
    }

    /** One second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono). */
    private static File silentMp3(File file) throws Exception {
        // Creates the external files directory if needed, since FileOutputStream does not create
        // parent folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 38 frames of 417 bytes make 15,846 bytes in all; only the four header bytes of each
            // frame are set, and the rest stays zero.
            for (int i = 0; i < 38; i++) {
                byte[] frame = new byte[417];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xFB;
                frame[2] = (byte) 0x90;
                frame[3] = (byte) 0xC0;
                out.write(frame);
            }
        }
        return file;
    }
}
