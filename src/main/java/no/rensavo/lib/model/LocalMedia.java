/*
 * Holds one local media entry as six nullable strings and moves it through Parcels, copies,
 * sorting and hash-based collections. Equality and hashing look at all six fields, while compareTo
 * looks only at the title, so two entries can compare as 0 without being equal.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMedia extends DataType implements Comparable<LocalMedia> {

    @Override
    public int getType() {
        // Fixed type code reported through DataType; every LocalMedia returns the same value.
        return 8;
    }

    public String id;
    public String path;
    public String artist;
    public String title;
    public String songDuration;
    public String displayName;

    public LocalMedia() {
    }

    public LocalMedia(String id) {
        this.id = id;
    }

    //Copy constructor
    public LocalMedia(LocalMedia localMedia) {
        // Copies all six field references; Strings are immutable, so the copy shares no changeable
        // state with the source. A null argument throws NullPointerException on this first read.
        this.id = localMedia.id;
        this.path = localMedia.path;
        this.artist = localMedia.artist;
        this.title = localMedia.title;
        this.songDuration = localMedia.songDuration;
        this.displayName = localMedia.displayName;
    }

    public String toString() {
        // Joins title and path: title "Song" and path "/music/song.mp3" give "Song -
        // /music/song.mp3", and a null field prints as "null".
        return title + " - " + path;
    }

    public int compareTo(LocalMedia another) {
        // A null own title returns 1 (0 if both titles are null) and a null argument or argument title returns -1, so titled
        // entries sort first. Titles are compared lower-cased, e.g. "abba" sorts before "Beatles".
        // Ordering is case-insensitive while equals is not.
        if (this.title == null) return (another != null && another.title == null) ? 0 : 1;
		if (another == null || another.title == null) return -1;
        return this.title.toLowerCase().compareTo(another.title.toLowerCase());
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalMedia localMedia = (LocalMedia) o;

        // Each field test treats two nulls as equal and a null against a value as unequal, so all
        // six fields must match for equals to return true.
        if (id != null ? !id.equals(localMedia.id) : localMedia.id != null) return false;
        if (path != null ? !path.equals(localMedia.path) : localMedia.path != null) return false;
        if (artist != null ? !artist.equals(localMedia.artist) : localMedia.artist != null)
            return false;
        if (title != null ? !title.equals(localMedia.title) : localMedia.title != null)
            return false;
        if (songDuration != null ? !songDuration.equals(localMedia.songDuration) : localMedia.songDuration != null)
            return false;
        return displayName != null ? displayName.equals(localMedia.displayName) : localMedia.displayName == null;

    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, folding each in with multiplier 31 and 0 for null,
        // so equal objects always get equal hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (path != null ? path.hashCode() : 0);
        result = 31 * result + (artist != null ? artist.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (songDuration != null ? songDuration.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        return result;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The six strings are written in this order and the Parcel constructor reads them back in
        // the same order; adding a field means changing both.
        dest.writeString(this.id);
        dest.writeString(this.path);
        dest.writeString(this.artist);
        dest.writeString(this.title);
        dest.writeString(this.songDuration);
        dest.writeString(this.displayName);
    }

    protected LocalMedia(Parcel in) {
        this.id = in.readString();
        this.path = in.readString();
        this.artist = in.readString();
        this.title = in.readString();
        this.songDuration = in.readString();
        this.displayName = in.readString();
    }

    public static final Parcelable.Creator<LocalMedia> CREATOR = new Parcelable.Creator<LocalMedia>() {
        public LocalMedia createFromParcel(Parcel source) {
            return new LocalMedia(source);
        }

        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };

}
