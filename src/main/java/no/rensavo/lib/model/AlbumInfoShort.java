/*
 * Parcelable holder for just an album id: each JSON reader copies the id key when it is present,
 * and the parcel methods carry that single string.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lite version of album info
 * It contains only: album id
 */

public class AlbumInfoShort implements Parcelable
{

    /**
     * Id of album
     */
    public String id;

    public AlbumInfoShort()
    {

    }

    public AlbumInfoShort(String _id)
    {
        id = _id;
    }


    /**
     * isExtendedInfo is never read; this method behaves like fromJsonV2 except in how the error is
     * logged.
     */
    public void fillFromJSON(JSONObject json, boolean isExtendedInfo)
    {
        try
        {
            if (json.has("id"))
                id = json.getString("id");

        } catch (JSONException e)
        {

            Logger.e(e);
        }
    }

    public void fromJsonV2(JSONObject json)
    {
        try {
            if (json.has("id"))
                id = json.getString("id");

        } catch (JSONException e) {
            Logger.e(".v2api         ", "AlbumInfoShort.fromJsonV2  - JSON error" + e.getMessage());
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
    }

    /**
     * Reads back the one string that writeToParcel writes.
     */
    protected AlbumInfoShort(Parcel in)
    {
        id = in.readString();
    }

    public static final Creator<AlbumInfoShort> CREATOR = new Creator<AlbumInfoShort>()
    {
        @Override
        public AlbumInfoShort createFromParcel(Parcel in)
        {
            return new AlbumInfoShort(in);
        }

        @Override
        public AlbumInfoShort[] newArray(int size)
        {
            return new AlbumInfoShort[size];
        }
    };
}
