/*
 * Holds one batch of artist search results with a first-batch flag and a more-available flag,
 * filled through setters. It parcels in the order more flag, list, initial flag, unlike the album
 * and playlist events, and reading here follows the same order.
 */
package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import no.rensavo.lib.model.Artist;

public class SearchEventArtists implements Parcelable
{
    private boolean isInitialSearch;
    private boolean isMoreAvailable;
    /**
     * Exposed as getArtists and setArtists; flags default to false and the list to null.
     */
    private ArrayList<Artist> resultArtists;

    public SearchEventArtists()
    {
    }

    public ArrayList<Artist> getArtists()
    {
        return resultArtists;
    }

    public void setArtists(final ArrayList<Artist> updatedArtists)
    {
        // Stores the caller's list reference without copying it.
        this.resultArtists = updatedArtists;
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
        // Order more flag, list, initial flag must match the Parcel constructor exactly, since a
        // Parcel has no field names.
        dest.writeByte(this.isMoreAvailable ? (byte) 1: (byte) 0);
        dest.writeTypedList(this.resultArtists);
        dest.writeByte(this.isInitialSearch ? (byte) 1 : (byte) 0);
    }

    protected SearchEventArtists(Parcel in)
    {
        this.isMoreAvailable = in.readByte() != 0;
        // Uses Artist.CREATOR to rebuild each element; a null list written as -1 comes back null.
        this.resultArtists = in.createTypedArrayList(Artist.CREATOR);
        this.isInitialSearch = in.readByte() != 0;
    }

    public static final Creator<SearchEventArtists> CREATOR = new Creator<SearchEventArtists>()
    {
        @Override
        public SearchEventArtists createFromParcel(final Parcel source)
        {
            return new SearchEventArtists(source);
        }

        @Override
        public SearchEventArtists[] newArray(final int size)
        {
            return new SearchEventArtists[size];
        }
    };
}
