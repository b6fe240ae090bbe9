/*
 * Carries a login or logout step as a type code, a result code in extra and optional details text,
 * all set by the constructors. AppToken and UserToken add no fields and differ from LoginEvent
 * only in runtime class. The shared CREATOR always builds a plain LoginEvent, so either subclass
 * read back from a Parcel arrives as LoginEvent.
 */
package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginEvent implements Parcelable
{
    // extra
    public static final int SUCCESS = 0;
    /**
     * Numbers do not follow declaration order: 8 and 9 are listed before 6 and 7, then 10 and 11,
     * so no range check over these codes matches their listing.
     */
    public static final int FAILURE_DEFAULT = 1;
    public static final int FAILURE_INPUT_ERROR = 2;
    public static final int FAILURE_NETWORK = 3;
    public static final int FAILURE_NOT_MEMBER = 4;
    public static final int FAILURE_LOGIN_V2 = 5;
    public static final int FAILURE_LOGIN_V2_401 = 8;
    public static final int FAILURE_LOGIN_V2_CODE = 9;
    public static final int CONFIG_CHANGE = 6;
    public static final int FAILURE_LOGIN_V2_APP = 7;
    public static final int INVALID_LOGIN = 10;
    public static final int FAILURE_USER_COUNT_ERROR = 11;

    // type
    public static final int TYPE_LOGIN_START = 1;
    /**
     * Type codes are 1, 2, 3, 5 and 6; there is no 0 or 4, so a default-constructed event has type
     * 0 and matches none of them.
     */
    public static final int TYPE_LOGIN_FINISH = 2;
    public static final int TYPE_LOGOUT = 3;
    public static final int TYPE_LOGIN_V2_APP_TOKEN = 5;
    public static final int TYPE_LOGIN_V2_USER_TOKEN = 6;

    private int type;
    private int extra;
    private String details;

    /**
     * Both ints stay 0, so extra reads as SUCCESS while type matches no TYPE_ constant.
     */
    public LoginEvent()
    {
    }

    /**
     * details stays null with this constructor.
     */
    public LoginEvent(final int type, final int extra)
    {
        this.type = type;
        this.extra = extra;
    }

    public LoginEvent(final int type, final int extra, final String details)
    {
        this.type = type;
        this.extra = extra;
        this.details = details;
    }

    public int getType()
    {
        return type;
    }

    public int getExtra()
    {
        return extra;
    }

    public String getDetails()
    {
        return details;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write order type, extra, details must mirror the Parcel constructor.
        dest.writeInt(this.type);
        dest.writeInt(this.extra);
        dest.writeString(this.details);
    }

    protected LoginEvent(Parcel in)
    {
        this.type = in.readInt();
        this.extra = in.readInt();
        this.details = in.readString();
    }

    public static final Creator<LoginEvent> CREATOR = new Creator<LoginEvent>()
    {
        @Override
        public LoginEvent createFromParcel(final Parcel source)
        {
            return new LoginEvent(source);
        }

        @Override
        public LoginEvent[] newArray(final int size)
        {
            return new LoginEvent[size];
        }
    };

    /**
     * Same data as LoginEvent; only the runtime class marks it as the app-token variant.
     */
    public static class AppToken extends LoginEvent
    {
        public AppToken(final int type, final int extra)
        {
            super(type, extra);
        }

        public AppToken(final int type, final int extra, final String details)
        {
            super(type, extra, details);
        }
    }

    /**
     * Same data as LoginEvent; only the runtime class marks it as the user-token variant.
     */
    public static class UserToken extends LoginEvent
    {
        public UserToken(final int type, final int extra)
        {
            super(type, extra);
        }

        public UserToken(final int type, final int extra, final String details)
        {
            super(type, extra, details);
        }
    }
}
