/*
 * Abstract Parcelable base for content items: each subclass reports its kind through getType as an
 * int, and the constants 1 to 10 declared here are the codes available for that.
 */
package no.rensavo.lib.model;

import android.os.Parcelable;

public abstract class DataType implements Parcelable {
    public abstract int getType();

    public static final int TYPE_ALBUM_INFO = 1;
    public static final int TYPE_ALBUM_WITH_TRACKS = 2;
    public static final int TYPE_PLAYLIST_INFO = 3;
    public static final int TYPE_PLAYLIST_WITH_TRACKS = 4;
    public static final int TYPE_PODCASTS_INFO = 5;
    public static final int TYPE_PODCASTS_WITH_EPISODES = 6;
    public static final int TYPE_RADIO = 7;
    public static final int TYPE_LOCAL_FILE = 8;
    public static final int TYPE_BANNER = 9;
    public static final int TYPE_PROGRAM = 10;
}
