/*
 * Pairs a track id with two download flags and moves them through a Parcel. Each boolean is stored
 * as one byte, 1 or 0, and any non-zero byte reads back as true. The write order and the read
 * order must match.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackOfflineStatus implements Parcelable {
    public String trackId;
    public boolean markedForDownload;
    public boolean downloaded;

    /**
     * Leaves trackId null and both flags false.
     */
    public TrackOfflineStatus() {
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trackId);
        dest.writeByte(this.markedForDownload ? (byte) 1 : (byte) 0);
        dest.writeByte(this.downloaded ? (byte) 1 : (byte) 0);
    }

    protected TrackOfflineStatus(Parcel in) {
        this.trackId = in.readString();
        this.markedForDownload = in.readByte() != 0;
        this.downloaded = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TrackOfflineStatus> CREATOR = new Parcelable.Creator<TrackOfflineStatus>() {
        @Override
        public TrackOfflineStatus createFromParcel(Parcel source) {
            return new TrackOfflineStatus(source);
        }

        @Override
        public TrackOfflineStatus[] newArray(int size) {
            return new TrackOfflineStatus[size];
        }
    };
}
