/*
 * Holds a score range as two strings, min and max, filled from a JSON object and carried between
 * Android components as a Parcelable. The id field is never set by the JSON parsing, so it
 * survives only through the Parcel round trip or direct assignment.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreScale implements Parcelable {

    public String id;
    public String min;
    public String max;

    public ScoreScale() {
    }

    /**
     * Reads each key only if present, so an absent key leaves the current value. A JSONException
     * is logged and swallowed, and any field already assigned keeps its new value.
     */
    public void fromJsonV2(JSONObject json) {
        try {
            if (json.has("min")) {
                min = json.getString("min");
            }
            if (json.has("max")) {
                max = json.getString("max");
            }
        } catch (JSONException je) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", je);
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (id, min, max) must match the read order in the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.min);
        dest.writeString(this.max);
    }

    protected ScoreScale(Parcel in) {
        this.id = in.readString();
        this.min = in.readString();
        this.max = in.readString();
    }

    public static final Parcelable.Creator<ScoreScale> CREATOR = new Parcelable.Creator<ScoreScale>() {
        @Override
        public ScoreScale createFromParcel(Parcel source) {
            return new ScoreScale(source);
        }

        @Override
        public ScoreScale[] newArray(int size) {
            return new ScoreScale[size];
        }
    };
}
