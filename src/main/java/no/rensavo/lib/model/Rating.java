/*
 * Holds one rating read from a v2 JSON object or from a parcel. Which fields matter depends on
 * type, but parsing and parceling treat all seven fields the same way.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A rating of an entity (a release): a user's own rating (type "user", with value and note) or the
 * release's aggregate (value and total count).
 */
public class Rating implements Parcelable {
    public String id;
    public String type;
    /**
     * A double, so a fractional value such as 3.5 keeps its half; getDouble also accepts a numeric
     * string.
     */
    public double value;
    public String note;
    /**
     * getInt truncates a fractional JSON number, so 12.9 becomes 12; the field stays 0 when the
     * key is absent on a fresh object.
     */
    public int total;
    public String entity_type;
    public String entity_id;

    public Rating() {
    }

    /**
     * Absent keys keep their current values. A JSON error stops parsing and keeps the fields
     * already set.
     */
    public void fromJsonV2(JSONObject json) {
        // Keys are read in declaration order. For example, a non-numeric value makes getDouble
        // throw, so id and type get set while value, note, total, entity_type and entity_id keep
        // their old contents.
        try {
            if (json.has("id")) {
                id = json.getString("id");
            }
            if (json.has("type")) {
                type = json.getString("type");
            }
            if (json.has("value")) {
                value = json.getDouble("value");
            }
            if (json.has("note")) {
                note = json.getString("note");
            }
            if (json.has("total")) {
                total = json.getInt("total");
            }
            if (json.has("entity_type")) {
                entity_type = json.getString("entity_type");
            }
            if (json.has("entity_id")) {
                entity_id = json.getString("entity_id");
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Rating.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeDouble(this.value);
        dest.writeString(this.note);
        dest.writeInt(this.total);
        dest.writeString(this.entity_type);
        dest.writeString(this.entity_id);
    }

    /**
     * The double is read in the third slot and the int in the fifth, exactly where writeToParcel
     * put them; a mismatch would shift every later field.
     */
    protected Rating(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.value = in.readDouble();
        this.note = in.readString();
        this.total = in.readInt();
        this.entity_type = in.readString();
        this.entity_id = in.readString();
    }

    /**
     * Parcel.readParcelable looks up this static field by name, and createTypedArrayList takes it
     * directly, to rebuild Ratings.
     */
    public static final Parcelable.Creator<Rating> CREATOR = new Parcelable.Creator<Rating>() {
        @Override
        public Rating createFromParcel(Parcel source) {
            return new Rating(source);
        }

        @Override
        public Rating[] newArray(int size) {
            return new Rating[size];
        }
    };
}
