/*
 * Holds one batch of user search results with a first-batch flag and a more-available flag, set
 * through setters. It parcels in the order more flag, list, initial flag, and reads back in that
 * same order.
 */
package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import no.rensavo.lib.model.User;

public class SearchEventUsers implements Parcelable
{
    private boolean isInitialSearch;
    private boolean isMoreAvailable;
    /**
     * Flags default to false and the list to null.
     */
    private ArrayList<User> resultUsers;

    public SearchEventUsers()
    {
    }

    public ArrayList<User> getUsers()
    {
        return resultUsers;
    }

    public void setUsers(final ArrayList<User> updatedUsers)
    {
        // Keeps the caller's list reference, so changes to it show through this event.
        this.resultUsers = updatedUsers;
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
        // Writes must stay in step with the constructor below: more flag byte, typed list, then
        // initial flag byte.
        dest.writeByte(this.isMoreAvailable ? (byte) 1: (byte) 0);
        dest.writeTypedList(this.resultUsers);
        dest.writeByte(this.isInitialSearch ? (byte) 1 : (byte) 0);
    }

    protected SearchEventUsers(Parcel in)
    {
        this.isMoreAvailable = in.readByte() != 0;
        // User.CREATOR rebuilds each entry; a null list round-trips as null.
        this.resultUsers = in.createTypedArrayList(User.CREATOR);
        this.isInitialSearch = in.readByte() != 0;
    }

    public static final Creator<SearchEventUsers> CREATOR = new Creator<SearchEventUsers>()
    {
        @Override
        public SearchEventUsers createFromParcel(final Parcel source)
        {
            return new SearchEventUsers(source);
        }

        @Override
        public SearchEventUsers[] newArray(final int size)
        {
            return new SearchEventUsers[size];
        }
    };
}
