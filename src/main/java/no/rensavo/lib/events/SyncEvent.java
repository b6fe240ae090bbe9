/*
 * Holds an event type and a failure code as two ints and writes them to an Android Parcel, so the
 * event can travel in Intents or Bundles. CREATOR rebuilds it through the Parcel constructor.
 */
package no.rensavo.lib.events;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncEvent implements Parcelable {

    public static final int TYPE_MY_LISTS_FINISH = 1;
    public static final int TYPE_RECOMMENDED_LISTS_FINISH = 2;
    public static final int TYPE_COVERART_UPDATED = 4;
    public static final int TYPE_HOMEPAGE_FINISH = 9;
    public static final int FAILURE_SUCCESS = 0;

    private int type;

    private int failure;


    public SyncEvent(int type, int failure) {
        this.type = type;
        this.failure = failure;
    }

    public int getType() {
        return type;
    }

    public int getFailure(){ return failure; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.failure);
    }

    /**
     * Leaves both fields 0, so getFailure reports FAILURE_SUCCESS.
     */
    public SyncEvent() {
    }

    /**
     * Reads in the order writeToParcel writes, type then failure; changing one order without the
     * other swaps the two values.
     */
    protected SyncEvent(Parcel in) {
        this.type = in.readInt();
        this.failure = in.readInt();
    }

    public static final Parcelable.Creator<SyncEvent> CREATOR = new Parcelable.Creator<SyncEvent>() {
        public SyncEvent createFromParcel(Parcel source) {
            return new SyncEvent(source);
        }

        public SyncEvent[] newArray(int size) {
            return new SyncEvent[size];
        }
    };
}
