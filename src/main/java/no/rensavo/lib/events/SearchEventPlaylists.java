/*
 * Holds one batch of playlist search results with a first-batch flag and a more-available flag,
 * filled through setters. It parcels in the order initial flag, more flag, list, the same layout
 * as the album event, and reads back in that order.
 */
package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import no.rensavo.lib.model.PlaylistInfo;

public class SearchEventPlaylists implements Parcelable
{
    /**
     * Flags start false and the list null until set.
     */
    private boolean isInitialSearch;
    private boolean isMoreAvailable;
    private ArrayList<PlaylistInfo> playlists;

    public SearchEventPlaylists()
    {
    }

    public ArrayList<PlaylistInfo> getPlaylists()
    {
        return playlists;
    }

    public void setPlaylists(final ArrayList<PlaylistInfo> playlists)
    {
        // Keeps the given list reference, so the caller and this event share one list.
        this.playlists = playlists;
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
        // Booleans go out as single bytes, 1 or 0, and come back true for any non-zero byte.
        dest.writeByte(this.isInitialSearch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMoreAvailable ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.playlists);
    }

    protected SearchEventPlaylists(Parcel in)
    {
        this.isInitialSearch = in.readByte() != 0;
        this.isMoreAvailable = in.readByte() != 0;
        // PlaylistInfo.CREATOR rebuilds each element; a null list comes back null because a length
        // of -1 is written for it.
        this.playlists = in.createTypedArrayList(PlaylistInfo.CREATOR);
    }

    public static final Creator<SearchEventPlaylists> CREATOR = new Creator<SearchEventPlaylists>()
    {
        @Override
        public SearchEventPlaylists createFromParcel(final Parcel source)
        {
            return new SearchEventPlaylists(source);
        }

        @Override
        public SearchEventPlaylists[] newArray(final int size)
        {
            return new SearchEventPlaylists[size];
        }
    };
}
