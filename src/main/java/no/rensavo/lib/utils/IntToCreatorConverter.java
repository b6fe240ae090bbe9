/*
 * Turns an int type code into the Parcelable.Creator of the matching model class, so code that
 * holds only an int can choose how to rebuild parcelled objects. The code is fixed at
 * construction, and getCreator maps it on every call.
 */
package no.rensavo.lib.utils;

import android.os.Parcelable;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Episode;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.User;

public class IntToCreatorConverter {

    public static final int PLAYLIST_INFO = 0;
    public static final int TRACK = 1;
    public static final int ALBUM_INFO = 2;
    public static final int ARTIST = 3;
    public static final int USER = 4;
    public static final int EPISODE = 5;
    public static final int ALBUM_TYPE = 6;


    /**
     * SOURCE retention keeps this annotation out of the compiled class. It only lets lint check
     * that callers pass one of the listed constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PLAYLIST_INFO, TRACK, ALBUM_INFO, ARTIST, USER, EPISODE, ALBUM_TYPE})
    public @interface CreatorSource {}

    private int creatorType;

    public IntToCreatorConverter(@CreatorSource int creatorType) {
        this.creatorType = creatorType;
    }

    public Parcelable.Creator getCreator() {
        switch (creatorType) {
            case PLAYLIST_INFO:
                return PlaylistInfo.CREATOR;
            case TRACK:
                return Track.CREATOR;
            case ALBUM_INFO:
                return AlbumInfo.CREATOR;
            case EPISODE:
                return Episode.CREATOR;
            case ARTIST:
                return Artist.CREATOR;
            case USER:
                return User.CREATOR;
            case ALBUM_TYPE:
                return AlbumType.CREATOR;
            default:
                // Any code outside 0 to 6 throws here instead of returning null.
                throw new IllegalArgumentException("No such creator type: " + creatorType);
        }
    }
}
