/*
 * Carries only a track id through a Parcel. The no-argument constructor leaves id null, which
 * writeString and readString carry as null.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackCast implements Parcelable {

    public String id;

    public TrackCast(){}
    public TrackCast(String id){
        this.id = id;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
    }

    protected TrackCast(Parcel in) {
        this.id = in.readString();
    }

    public static final Parcelable.Creator<TrackCast> CREATOR = new Parcelable.Creator<TrackCast>() {
        @Override
        public TrackCast createFromParcel(Parcel source) {
            return new TrackCast(source);
        }

        @Override
        public TrackCast[] newArray(int size) {
            return new TrackCast[size];
        }
    };
}
