/*
 * Holds a metric's id, parsed from a v2 JSON object, and carries it through a Parcel.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The metric a Balance is counted in; RewardsManager tells the points metrics apart by id.
 */
public class Metric implements Parcelable {
    public String id;

    public Metric() {
    }

    /**
     * An absent id keeps the current one.
     */
    public void fromJsonV2(JSONObject json) {
        // getString turns non-string values into text, so an id sent as the number 7 is stored as
        // "7". Any JSONException is logged, and the id is left unchanged.
        try {
            if (json.has("id")) {
                id = json.getString("id");
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Metric.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads back this single string, so both must change together.
        dest.writeString(this.id);
    }

    protected Metric(Parcel in) {
        this.id = in.readString();
    }

    public static final Parcelable.Creator<Metric> CREATOR = new Parcelable.Creator<Metric>() {
        @Override
        public Metric createFromParcel(Parcel source) {
            return new Metric(source);
        }

        @Override
        public Metric[] newArray(int size) {
            return new Metric[size];
        }
    };
}
