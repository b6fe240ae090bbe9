/*
 * Holds one batch of track search results with a first-batch flag and a more-available flag,
 * filled through setters. It parcels in the order more flag, list, initial flag, and the Parcel
 * constructor reads the same order. SEARCH_FAILURE and SEARCH_SUCCESS are int codes defined
 * alongside, and the no-argument constructor passes SEARCH_SUCCESS to the int constructor.
 */
package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import no.rensavo.lib.model.Track;

public class SearchEventTracks implements Parcelable
{
    public static final int SEARCH_FAILURE = 0;
    public static final int SEARCH_SUCCESS = 1;

    /**
     * Flags start false and the list null whichever public constructor is used, since neither
     * assigns a field.
     */
    private boolean isInitialSearch;
    private boolean isMoreAvailable;
    private ArrayList<Track> resultTracks;

    public SearchEventTracks()
    {
        this(SEARCH_SUCCESS);
    }

    public SearchEventTracks(final int conditionExtra)
    {
    }

    public ArrayList<Track> getTracks()
    {
        return resultTracks;
    }

    public void setTracks(final ArrayList<Track> updatedTracks)
    {
        // Stores the caller's list reference without copying.
        this.resultTracks = updatedTracks;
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
        // Order more flag, list, initial flag must match the reads below; the track list sits
        // between the two flag bytes.
        dest.writeByte(this.isMoreAvailable ? (byte) 1: (byte) 0);
        dest.writeTypedList(this.resultTracks);
        dest.writeByte(this.isInitialSearch ? (byte) 1 : (byte) 0);
    }

    protected SearchEventTracks(Parcel in)
    {
        this.isMoreAvailable = in.readByte() != 0;
        // Track.CREATOR rebuilds each element, and a null list written as -1 comes back null.
        this.resultTracks = in.createTypedArrayList(Track.CREATOR);
        this.isInitialSearch = in.readByte() != 0;
    }

    public static final Creator<SearchEventTracks> CREATOR = new Creator<SearchEventTracks>()
    {
        @Override
        public SearchEventTracks createFromParcel(final Parcel source)
        {
            return new SearchEventTracks(source);
        }

        @Override
        public SearchEventTracks[] newArray(final int size)
        {
            return new SearchEventTracks[size];
        }
    };
}
