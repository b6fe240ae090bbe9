/*
 * Carries the outcome of a charge request as two ints, type and extra, and two strings, error and
 * dataId, set once by the four-argument constructor and read through getters. It can cross process
 * or bundle boundaries through Parcel, written and read field by field in the same order.
 */
package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

public class ChargeEvent implements Parcelable
{
    /**
     * Result codes are not ordered by meaning: CONFIG_CHANGE (6) sits between FAILURE_LOGIN_V2 (5)
     * and FAILURE_LOGIN_V2_APP (7), so a check such as code > SUCCESS does not mean failure.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE_DEFAULT = 1;
    public static final int FAILURE_INPUT_ERROR = 2;
    public static final int FAILURE_NETWORK = 3;
    public static final int FAILURE_NOT_MEMBER = 4;
    public static final int FAILURE_LOGIN_V2 = 5;
    public static final int CONFIG_CHANGE = 6;
    public static final int FAILURE_LOGIN_V2_APP = 7;

    public static final int TYPE_CHARGE_TRACK_V2 = 0;
    public static final int TYPE_CHARGE_ALBUM_V2 = 1;

    private int type;
    private int extra;
    private String error;
    private String dataId;

    /**
     * Leaves both ints at 0 and both strings null, so type equals TYPE_CHARGE_TRACK_V2 and the
     * result code equals SUCCESS.
     */
    public ChargeEvent()
    {
    }

    public ChargeEvent(final int type, final int extra, final String error, final String dataId)
    {
        this.type = type;
        this.extra = extra;
        this.error = error;
        this.dataId = dataId;
    }

    public int getType()
    {
        return type;
    }

    public int getExtra()
    {
        return extra;
    }

    public String getDataId()
    {
        return dataId;
    }

    public String getError()
    {
        return error;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Order type, extra, error, dataId must match the Parcel constructor below; swapping two
        // writes would silently mix up the fields.
        dest.writeInt(this.type);
        dest.writeInt(this.extra);
        dest.writeString(this.error);
        dest.writeString(this.dataId);
    }

    protected ChargeEvent(Parcel in)
    {
        this.type = in.readInt();
        this.extra = in.readInt();
        this.error = in.readString();
        this.dataId = in.readString();
    }

    public static final Creator<ChargeEvent> CREATOR = new Creator<ChargeEvent>()
    {
        @Override
        public ChargeEvent createFromParcel(final Parcel source)
        {
            return new ChargeEvent(source);
        }

        @Override
        public ChargeEvent[] newArray(final int size)
        {
            return new ChargeEvent[size];
        }
    };
}
