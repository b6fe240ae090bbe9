/*
 * Records where playback of one entity stopped, built directly from all fields, from a v2 JSON
 * object, or from a parcel. The changed time travels as epoch milliseconds in the parcel and as a
 * UTC text timestamp in JSON.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listening progress in an entity (a track): stop_position in seconds and when it changed.
 */
public class Progress implements Parcelable {
    public String id;
    public String entity_type;
    public String entity_id;
    /**
     * Whole seconds as an int; getInt truncates a fractional JSON value, so 42.7 is stored as 42.
     */
    public int stop_position;
    public Date changed;

    public Progress() {
    }

    /**
     * Keeps the given Date reference itself, so later changes to that Date object show through
     * changed.
     */
    public Progress(String id, String entity_type, String entity_id, int stop_position, Date changed) {
        this.id = id;
        this.entity_type = entity_type;
        this.entity_id = entity_id;
        this.stop_position = stop_position;
        this.changed = changed;
    }

    /**
     * Absent keys keep their current values. changed is read as yyyy-MM-dd'T'HH:mm:ss'Z' in UTC, so
     * it compares with local change times; a parse failure leaves it unchanged.
     */
    public void fromJsonV2(JSONObject json) {
        try {
            if (json.has("id")) {
                id = json.getString("id");
            }
            if (json.has("entity_type")) {
                entity_type = json.getString("entity_type");
            }
            if (json.has("entity_id")) {
                entity_id = json.getString("entity_id");
            }
            if (json.has("stop_position")) {
                stop_position = json.getInt("stop_position");
            }
            if (json.has("changed")) {
                // A new formatter is made on each call, so none is shared between threads. The
                // quoted 'Z' matches only a literal Z and carries no offset, which is why the time
                // zone is set to UTC explicitly; without it the text would be read in the device's
                // zone.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    changed = format.parse(json.getString("changed"));
                } catch (ParseException e) {
                    // Catching ParseException here keeps it away from the JSON catch below.
                    // changed is the last key read, so nothing else is skipped.
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Progress.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.entity_type);
        dest.writeString(this.entity_id);
        dest.writeInt(this.stop_position);
        // -1 marks a null date.
        dest.writeLong(this.changed != null ? this.changed.getTime() : -1);
    }

    protected Progress(Parcel in) {
        this.id = in.readString();
        this.entity_type = in.readString();
        this.entity_id = in.readString();
        this.stop_position = in.readInt();
        // Read from the same slot where writeToParcel wrote either the epoch time or its null
        // marker.
        long tmpChanged = in.readLong();
        this.changed = tmpChanged == -1 ? null : new Date(tmpChanged);
    }

    public static final Parcelable.Creator<Progress> CREATOR = new Parcelable.Creator<Progress>() {
        @Override
        public Progress createFromParcel(Parcel source) {
            return new Progress(source);
        }

        @Override
        public Progress[] newArray(int size) {
            return new Progress[size];
        }
    };
}
