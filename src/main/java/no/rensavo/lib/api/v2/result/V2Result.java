/*
 * Wraps one API response payload with its request metadata (request type, Retrofit error text,
 * status code and whether the web request was run) so the whole result can travel in a Parcel.
 * writeToParcel writes the four metadata fields first and then the payload, choosing an encoding
 * from the payload's runtime type. The Parcel constructor reads the metadata back in the same
 * order and then passes the rest of the parcel to selfParcel's readFromParcel. That reader has to
 * understand whichever encoding writeToParcel chose for the payload.
 */
package no.rensavo.lib.api.v2.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import no.rensavo.lib.model.SelfParcel;

public class V2Result<T> implements Parcelable {

    public String requestType;
    public T data;
    public String errorRetrofit;
    public int status;
    public boolean webRequestNotExecuted;
    private SelfParcel<T> selfParcel;

    /**
     * @param selfParcel - used to read {@link #data} back from a parcel.
     */
    public V2Result(SelfParcel<T> selfParcel) {
        this.selfParcel = selfParcel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestType);
        dest.writeString(errorRetrofit);
        dest.writeByte(webRequestNotExecuted ? (byte)1 : 0);
        dest.writeInt(status);

        // An ArrayList is written as a typed list, so each element has to be Parcelable. A HashMap
        // goes through Java serialization instead.
        if (data instanceof ArrayList) {
            dest.writeTypedList((List<Parcelable>) data);
        } else if (data instanceof HashMap) {
            dest.writeSerializable((Serializable) data);
        } else if (data instanceof Boolean) {
            // booleans are written as a byte: true as 1, false as 0
            dest.writeByte((byte) ((Boolean)data ? 1 : 0));
        } else if (data instanceof String) {
            dest.writeString((String)data);
        } else {
            // Any other payload, including null, takes this branch. A non-null payload of a type
            // that is not Parcelable fails here with a ClassCastException.
            dest.writeParcelable((Parcelable)data, flags);
        }

    }

    /**
     * The reads have to mirror the write order in writeToParcel exactly. The flag byte is read
     * back as true for any nonzero value.
     */
    protected V2Result(Parcel in) {
        requestType = in.readString();
        errorRetrofit = in.readString();
        webRequestNotExecuted = in.readByte() != 0;
        status = in.readInt();
        data = selfParcel.readFromParcel(in);
    }

    public static final Parcelable.Creator<V2Result> CREATOR = new Parcelable.Creator<V2Result>() {
        @Override
        public V2Result createFromParcel(Parcel in) {
            return new V2Result(in);
        }

        @Override
        public V2Result[] newArray(int size) {
            return new V2Result[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
