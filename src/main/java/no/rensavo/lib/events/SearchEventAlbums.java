/*
 * Holds one batch of album search results with two flags, whether it is the first batch of a
 * search and whether more results exist. Values arrive through setters and are parcelled in the
 * order initial flag, more flag, list.
 */
package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import no.rensavo.lib.model.AlbumInfo;

public class SearchEventAlbums implements Parcelable
{
    /**
     * Both flags default to false and the list to null until the setters run.
     */
    private boolean isInitialSearch;
    private boolean isMoreAvailable;
    private ArrayList<AlbumInfo> albums;

    public SearchEventAlbums()
    {
    }

    public ArrayList<AlbumInfo> getAlbums()
    {
        return albums;
    }

    public void setAlbums(final ArrayList<AlbumInfo> albums)
    {
        // Keeps the caller's list reference, so later changes to that list show through this
        // event.
        this.albums = albums;
    }

    public boolean isMoreAvailable()
    {
        return isMoreAvailable;
    }

    public void setMoreAvailable(final boolean moreAvailable)
    {
        isMoreAvailable = moreAvailable;
    }

    public boolean isInitialSearch()
    {
        return isInitialSearch;
    }

    public void setInitialSearch(final boolean initialSearch)
    {
        isInitialSearch = initialSearch;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Each boolean takes one byte, 1 for true and 0 for false; reading treats any non-zero
        // byte as true.
        dest.writeByte(this.isInitialSearch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMoreAvailable ? (byte) 1 : (byte) 0);
        // A null list is written as a length of -1 and createTypedArrayList returns null for it,
        // so null survives the round trip.
        dest.writeTypedList(this.albums);
    }

    protected SearchEventAlbums(Parcel in)
    {
        this.isInitialSearch = in.readByte() != 0;
        this.isMoreAvailable = in.readByte() != 0;
        this.albums = in.createTypedArrayList(AlbumInfo.CREATOR);
    }

    public static final Creator<SearchEventAlbums> CREATOR = new Creator<SearchEventAlbums>()
    {
        @Override
        public SearchEventAlbums createFromParcel(final Parcel source)
        {
            return new SearchEventAlbums(source);
        }

        @Override
        public SearchEventAlbums[] newArray(final int size)
        {
            return new SearchEventAlbums[size];
        }
    };
}
