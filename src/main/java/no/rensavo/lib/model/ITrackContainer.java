/*
 * Common view of a track collection: its size, track list, identifier and a TYPE_ constant for its
 * kind.
 */
package no.rensavo.lib.model;

import java.util.List;

public interface ITrackContainer {
    public static final int TYPE_PLAYLIST = 1;
    public static final int TYPE_ALBUM = 2;
    public static final int TYPE_TEMP = 3;
    public static final int TYPE_PODCAST = 4;

    int size();

    List<TrackInfo> getTracksInfo();

    int type();

    String getId();
}
