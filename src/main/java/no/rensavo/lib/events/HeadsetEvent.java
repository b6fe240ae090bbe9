/*
 * Wraps one int media-key code so it can be passed as a Parcelable; the value is written and read
 * back as a single int.
 */
package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

public class HeadsetEvent implements Parcelable
{
    /**
     * Local codes 0 to 4, not the Android KeyEvent key codes, so a system key code must be mapped
     * to one of these before use.
     */
    public static final int KEYCODE_MEDIA_STOP = 0;
    public static final int KEYCODE_MEDIA_PLAY_GO = 1;
    public static final int KEYCODE_MEDIA_PLAY_PAUSE = 2;
    public static final int KEYCODE_MEDIA_NEXT = 3;
    public static final int KEYCODE_MEDIA_PREVIOUS = 4;

    private int type;

    /**
     * Leaves type at 0, which reads as KEYCODE_MEDIA_STOP.
     */
    public HeadsetEvent()
    {
    }

    public HeadsetEvent(final int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.type);
    }

    protected HeadsetEvent(Parcel in)
    {
        this.type = in.readInt();
    }

    public static final Creator<HeadsetEvent> CREATOR = new Creator<HeadsetEvent>()
    {
        @Override
        public HeadsetEvent createFromParcel(final Parcel source)
        {
            return new HeadsetEvent(source);
        }

        @Override
        public HeadsetEvent[] newArray(final int size)
        {
            return new HeadsetEvent[size];
        }
    };
}
