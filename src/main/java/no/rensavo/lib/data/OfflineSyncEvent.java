/*
 * Carries one step of offline-sync progress as a Parcelable. The field type holds one of the TYPE_
 * codes, result holds one of the RESULT_ codes, there are two int counters, and trackId names a
 * track. Senders fill in the public fields on a fresh instance. writeToParcel and the Parcel
 * constructor move those fields in one fixed order, and Android uses CREATOR to rebuild the event
 * from an Intent extra.
 */
package no.rensavo.lib.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Travels as the "OfflineSyncEvent" extra of the "no.rensavo.OFFLINE_SYNC" local broadcast.
 */
public class OfflineSyncEvent implements Parcelable {

    /**
     * Type codes start at 1, so a type or result of 0 means the field was never set. For example,
     * EpisodeStatusInformer.fill sets only type, which leaves result at 0 and trackId null.
     */
    public static final int TYPE_TRACK_STARTED = 1;
    public static final int TYPE_TRACK_FINISHED = 2;
    public static final int TYPE_ALL_FINISHED = 3;
    public static final int TYPE_TRACK_REMOVED = 4;
    public static final int TYPE_SERVICE_STARTED = 5;

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_ABORTED = 3;
    public static final int RESULT_LIMIT_REACHED = 4;

    public int type;
    public int result;
    public int processed;
    public int totalSize;
    public String trackId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor. A new field has to be added
        // at the same position in both places.
        dest.writeInt(this.type);
        dest.writeInt(this.result);
        dest.writeInt(this.processed);
        dest.writeInt(this.totalSize);
        dest.writeString(this.trackId);
    }

    /**
     * Builds an empty event for callers to fill in field by field.
     */
    public OfflineSyncEvent() {
    }

    protected OfflineSyncEvent(Parcel in) {
        this.type = in.readInt();
        this.result = in.readInt();
        this.processed = in.readInt();
        this.totalSize = in.readInt();
        this.trackId = in.readString();
    }

    public static final Parcelable.Creator<OfflineSyncEvent> CREATOR = new Parcelable.Creator<OfflineSyncEvent>() {
        public OfflineSyncEvent createFromParcel(Parcel source) {
            return new OfflineSyncEvent(source);
        }

        public OfflineSyncEvent[] newArray(int size) {
            return new OfflineSyncEvent[size];
        }
    };
}
