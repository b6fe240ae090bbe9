/*
 * Hands the player a new OfflineDataSource for the same content, track or episode flag and
 * StorageManager each time it asks for a data source.
 */
package no.rensavo.lib.playback;

import com.google.android.exoplayer2.upstream.DataSource;

import no.rensavo.lib.data.StorageManager;

public class OfflineDataSourceFactory implements DataSource.Factory {
    /**
     * Fixed at construction, so every source made by one factory reads the same content.
     */
    private boolean isTrack;
    private String contentId;
    private StorageManager storageManager;

    public OfflineDataSourceFactory(String contentId, boolean isTrack, StorageManager storageManager) {
        this.contentId = contentId;
        this.isTrack = isTrack;
        this.storageManager = storageManager;
    }

    @Override
    public DataSource createDataSource() {
        return new OfflineDataSource(contentId, isTrack, storageManager);
    }
}
