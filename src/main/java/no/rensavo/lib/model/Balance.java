/*
 * Holds an id, an integer value and its Metric. It is filled from JSON by fromJsonV2 or moved
 * through a Parcel.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Balance implements Parcelable {
    public String id;
    public int value;
    /**
     * Created up front so that fromJsonV2 can parse into it in place.
     */
    public Metric metric = new Metric();

    public Balance(){

    }


    /**
     * Only keys that are present overwrite fields, so a missing "value" keeps the current number,
     * which is 0 for a new object. A JSONException, such as a non-integer value, stops the parse
     * after the fields already set and is logged.
     */
    public void fromJsonV2(JSONObject json) {

        try {
            if (json.has("id")) {
                this.id = json.getString("id");
            }

            if (json.has("value")) {
                this.value = json.getInt("value");
            }

            if (json.has("metric")) {
                metric.fromJsonV2(json.getJSONObject("metric"));
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error " + e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order id, value, metric must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(value);
        dest.writeParcelable(metric, flags);
    }

    protected Balance(Parcel in) {
        id = in.readString();
        value = in.readInt();
        metric = in.readParcelable(Metric.class.getClassLoader());
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Balance> CREATOR = new Parcelable.Creator<Balance>() {
        @Override
        public Balance createFromParcel(Parcel in) {
            return new Balance(in);
        }

        @Override
        public Balance[] newArray(int size) {
            return new Balance[size];
        }
    };
}
