/*
 * Holds a station's id, name, logo url and stream list, filled from a v2 JSON object or from a
 * parcel. fromJsonV2 builds each Stream through Stream.fromJsonV2. getType reports TYPE_RADIO for
 * code that handles DataType values.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A radio station: the player streams the url of its first stream.
 */
public class Radio extends DataType {
    public String id;
    public String name;
    public String logo;
    /**
     * Starts empty, so a new Radio has no null list; fromJsonV2 replaces it only when the JSON has
     * a streams key.
     */
    public ArrayList<Stream> streams = new ArrayList<>();

    public Radio() {
    }

    /**
     * Absent keys keep their current values. logo is either a plain url or an object keyed by size,
     * from which logoSize is taken. A present "streams" array replaces the list.
     */
    public void fromJsonV2(JSONObject json, String logoSize) {
        try {
            if (json.has("id")) {
                id = json.getString("id");
            }
            if (json.has("name")) {
                name = json.getString("name");
            }
            if (json.has("logo")) {
                // optJSONObject returns null instead of throwing when logo is not an object, which
                // sends a plain string on to getString. With logoSize "large" and
                // {"small":"a","large":"b"}, logo becomes "b"; if "large" is missing, logo keeps
                // its earlier value.
                JSONObject logoObject = json.optJSONObject("logo");
                if (logoObject == null) {
                    logo = json.getString("logo");
                } else if (logoObject.has(logoSize)) {
                    logo = logoObject.getString(logoSize);
                }
            }
            if (json.has("streams")) {
                JSONArray streamsArray = json.getJSONArray("streams");
                // A fresh list, so the old list is not touched. A failure on the third stream
                // entry leaves streams holding only the first two.
                streams = new ArrayList<>();
                for (int i = 0; i < streamsArray.length(); i++) {
                    Stream stream = new Stream();
                    stream.fromJsonV2(streamsArray.getJSONObject(i));
                    streams.add(stream);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Radio.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public int getType() {
        return TYPE_RADIO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.logo);
        // Streams are written last, after the three strings, and the Parcel constructor reads them
        // in that same position.
        dest.writeTypedList(this.streams);
    }

    protected Radio(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.logo = in.readString();
        this.streams = in.createTypedArrayList(Stream.CREATOR);
    }

    public static final Parcelable.Creator<Radio> CREATOR = new Parcelable.Creator<Radio>() {
        @Override
        public Radio createFromParcel(Parcel source) {
            return new Radio(source);
        }

        @Override
        public Radio[] newArray(int size) {
            return new Radio[size];
        }
    };
}
