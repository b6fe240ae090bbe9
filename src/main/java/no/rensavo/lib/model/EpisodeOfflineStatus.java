/*
 * Parcelable holder for an episode id with two download flags, marked for download and downloaded.
 * writeToParcel and the Parcel constructor handle the same three fields in the same order, with
 * each flag as a single byte.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EpisodeOfflineStatus  implements Parcelable {

    public String episodeId;
    public boolean markedForDownload;
    public boolean downloaded;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.episodeId);
        dest.writeByte(this.markedForDownload ? (byte) 1 : (byte) 0);
        dest.writeByte(this.downloaded ? (byte) 1 : (byte) 0);
    }

    public static final Creator<EpisodeOfflineStatus> CREATOR = new Creator<EpisodeOfflineStatus>() {
        @Override
        public EpisodeOfflineStatus createFromParcel(Parcel source) {
            return new EpisodeOfflineStatus(source);
        }

        @Override
        public EpisodeOfflineStatus[] newArray(int size) {
            return new EpisodeOfflineStatus[size];
        }
    };

    /**
     * Leaves episodeId null and both flags false.
     */
    public EpisodeOfflineStatus() {
    }

    protected EpisodeOfflineStatus(Parcel in) {
        this.episodeId = in.readString();
        // Any non-zero byte reads back as true.
        this.markedForDownload = in.readByte() != 0;
        this.downloaded = in.readByte() != 0;
    }
}
