/*
 * Mutable bundle of the settings for one playback request: the container id and type, offset,
 * position in the track, whether to start playing, stream context, and the canStream and
 * isSameTrack flags. It implements Parcelable so it can be passed through intents or bundles. The
 * Parcel constructor rebuilds it from the same sequence writeToParcel writes. Equality and hash
 * code both cover all eight fields.
 */
package no.rensavo.lib.playback;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.model.StreamContext;

public class BeatPlaybackParams implements Parcelable
{
    public String trackContainerId;
    public int offset;
    public boolean startPlaying;
    public int trackContainerType;
    public long trackPosition;
    public boolean isSameTrack;
    public StreamContext streamContext;
    public boolean canStream;

    public BeatPlaybackParams()
    {

    }

    /**
     * Copies field values one by one; streamContext is the same object reference as the source's,
     * not a separate copy.
     */
    public BeatPlaybackParams(BeatPlaybackParams other)
    {
        this.trackContainerId = other.trackContainerId;
        this.offset = other.offset;
        this.startPlaying = other.startPlaying;
        this.trackContainerType = other.trackContainerType;
        this.trackPosition = other.trackPosition;
        this.streamContext = other.streamContext;
        this.canStream = other.canStream;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeatPlaybackParams that = (BeatPlaybackParams) o;

        if (offset != that.offset) return false;
        if (startPlaying != that.startPlaying) return false;
        if (trackContainerType != that.trackContainerType) return false;
        if (trackPosition != that.trackPosition) return false;
        // The string id is compared null-safe: two nulls count as equal, and one null against a
        // value does not.
        if (trackContainerId != null ? !trackContainerId.equals(that.trackContainerId) : that.trackContainerId != null)
            return false;
        if (canStream != that.canStream) return false;
        if (isSameTrack != that.isSameTrack) return false;

        return streamContext != null ? streamContext.equals(that.streamContext) : that.streamContext == null;
    }

    @Override
    public int hashCode()
    {
        int result = trackContainerId != null ? trackContainerId.hashCode() : 0;
        result = 31 * result + offset;
        result = 31 * result + (startPlaying ? 1 : 0);
        result = 31 * result + trackContainerType;
        // Folds the 64-bit position into an int by XOR of its high and low 32 bits, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (trackPosition ^ (trackPosition >>> 32));
        result = 31 * result + (streamContext != null ? streamContext.hashCode() : 0);
        result = 31 * result + (canStream ? 1 : 0);
        result = 31 * result + (isSameTrack ? 1 : 0);
        return result;
    }

    @Override
    public int describeContents()
    {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here must match the read order in the Parcel constructor exactly, since
        // a parcel is read back positionally; booleans go out as bytes 1 or 0.
        dest.writeString(this.trackContainerId);
        dest.writeInt(this.offset);
        dest.writeByte(this.startPlaying ? (byte) 1 : (byte) 0);
        dest.writeInt(this.trackContainerType);
        dest.writeLong(this.trackPosition);
        dest.writeParcelable(this.streamContext, flags);
        dest.writeByte((byte) (this.canStream ? 1 : 0));
        dest.writeByte((byte) (this.isSameTrack ? 1 : 0));
    }

    protected BeatPlaybackParams(Parcel in)
    {
        this.trackContainerId = in.readString();
        this.offset = in.readInt();
        // Any nonzero byte reads back as true.
        this.startPlaying = in.readByte() != 0;
        this.trackContainerType = in.readInt();
        this.trackPosition = in.readLong();
        // StreamContext's class loader is passed so the nested Parcelable can be unmarshalled.
        this.streamContext = in.readParcelable(StreamContext.class.getClassLoader());
        this.canStream = in.readByte() != 0;
        this.isSameTrack = in.readByte() != 0;
    }

    /**
     * The Parcelable framework looks up this static CREATOR to rebuild instances and to allocate
     * typed arrays.
     */
    public static final Parcelable.Creator<BeatPlaybackParams> CREATOR = new Parcelable.Creator<BeatPlaybackParams>()
    {
        @Override
        public BeatPlaybackParams createFromParcel(Parcel source)
        {
            return new BeatPlaybackParams(source);
        }

        @Override
        public BeatPlaybackParams[] newArray(int size)
        {
            return new BeatPlaybackParams[size];
        }
    };
}
