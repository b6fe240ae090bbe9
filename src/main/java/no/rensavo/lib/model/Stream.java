/*
 * Holds one stream entry as four strings (id, URL, duration, type) parsed from JSON and passed
 * between components as a Parcelable.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Stream implements Parcelable {
    public String id;
    public String url;
    public String duration;
    public String type;

    public Stream() {
    }

    /**
     * optString never throws and yields an empty string for a missing key, so every field is
     * overwritten and none stays null after this call.
     */
    public void fromJsonV2(JSONObject json) {
        id = json.optString("id");
        url = json.optString("url");
        duration = json.optString("duration");
        type = json.optString("type");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order id, url, duration, type must match the Parcel constructor's reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.duration);
        dest.writeString(this.type);
    }

    protected Stream(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.duration = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<Stream> CREATOR = new Parcelable.Creator<Stream>() {
        @Override
        public Stream createFromParcel(Parcel source) {
            return new Stream(source);
        }

        @Override
        public Stream[] newArray(int size) {
            return new Stream[size];
        }
    };
}
