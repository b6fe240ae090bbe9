/*
 * Supplies ExoPlayer with the bytes of a downloaded track or episode, read from StorageManager's
 * encrypted input stream chosen by contentId. The player calls open to position the stream and
 * learn how many bytes remain, then read until it returns end of input, then close. The URI in the
 * DataSpec does not pick the content; it only gives the file length for an open-ended read and the
 * value of getUri.
 */
package no.rensavo.lib.playback;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.exceptions.EncryptionException;
import no.rensavo.lib.exceptions.NoOfflineStreamException;
import no.rensavo.lib.exceptions.StorageNotAvailableException;

public class OfflineDataSource implements DataSource {
    /**
     * Chooses between getTrackInputStream and getEpisodeInputStream in open.
     */
    private boolean isTrack; // track or episode
    private StorageManager.EncryptedInputStream inputStream;
    /**
     * Counts down with each read; 0 ends input and LENGTH_UNSET means no limit.
     */
    private long bytesRemaining;
    private boolean opened;
    private String uriString;
    private String contentId;
    private StorageManager storageManager;

    /**
     * @param contentId - either trackId or episodeId
     * @param isTrack   - true if track, false if episode
     */
    public OfflineDataSource(String contentId, boolean isTrack, StorageManager storageManager) {
        this.contentId = contentId;
        this.isTrack = isTrack;
        this.storageManager = storageManager;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        try {
            long totalSkip = 0;
            uriString = dataSpec.uri.toString();
            File file = new File(uriString);
            try {
                if (isTrack)
                    inputStream = storageManager.getTrackInputStream(contentId);
                else
                    inputStream = storageManager.getEpisodeInputStream(contentId);

                // skip may move less than asked, so the shortfall is checked and retried once.
                totalSkip = inputStream.skip(dataSpec.position);

                if (totalSkip < dataSpec.position) {
                    try {
                        // After a 4000 ms wait the rest is skipped; for a position of 5000 with
                        // 3000 skipped first, the second call must skip 2000 or open fails with
                        // EOFException.
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    totalSkip += inputStream.skip(dataSpec.position - totalSkip);
                    if (totalSkip < dataSpec.position) {
                        Log.e("EOFException:SKIP", totalSkip + " : dataspec.position" + dataSpec.position);
                        throw new EOFException();
                    }
                }
            } catch (StorageNotAvailableException e) {
                // Storage, missing-stream and encryption errors all reach the caller as
                // IOException.
                throw new IOException(e);
            } catch (NoOfflineStreamException e) {
                throw new IOException(e);
            } catch (EncryptionException e) {
                throw new IOException(e);
            }
            // Without a requested length, the rest of the file after the skipped start is read.
            if (dataSpec.length != C.LENGTH_UNSET)
                bytesRemaining = dataSpec.length;
            else
                bytesRemaining = file.length() - totalSkip;
        } catch (IOException e) {
            // Failures reach the player as errors instead of an opened source with nothing to read.
            e.printStackTrace();
            throw e;
        }
        // Set only after a successful open; close clears it.
        opened = true;
        // With no length given, a 1,000,000 byte file opened at position 5000 returns 995,000.
        return bytesRemaining;
    }

    @Override
    public int read(byte[] bytes, int offset, int readLength) throws IOException {
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        } else {
            int bytesRead = 0;
            try {
                // With 100 bytes left and a 4096 byte request only 100 are read; the int cast
                // holds because the minimum never exceeds readLength.
                int bytesToRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(bytesRemaining, readLength);
                bytesRead = inputStream.read(bytes, offset, bytesToRead);
            } catch (IOException e) {
                // Passed on to the player: a 0 would make it ask again for ever.
                e.printStackTrace();
                throw e;
            }
            // A -1 from the stream leaves bytesRemaining unchanged and is returned as is.
            if (bytesRead > 0) {
                if (bytesRemaining != C.LENGTH_UNSET)
                    bytesRemaining -= bytesRead;
            }
            return bytesRead;
        }
    }

    @Override
    public Uri getUri() {
        return Uri.parse(uriString);
    }

    @Override
    public void close() {
        uriString = null;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Nulling the stream makes a second close do nothing beyond clearing the URI.
                inputStream = null;
                if (opened) {
                    opened = false;
                }
            }
        }
    }
}
