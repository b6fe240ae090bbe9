/*
 * Holds a note's id, text and summary, parsed from a v2 JSON object, and carries them through a
 * Parcel.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note on a release: its text and a short summary.
 */
public class Note implements Parcelable {
    public String id;
    public String text;
    public String summary;

    public Note() {
    }

    /**
     * Absent keys keep their current values.
     */
    public void fromJsonV2(JSONObject json) {
        // getString turns numbers and booleans into text, so a summary sent as 3 is stored as "3".
        try {
            if (json.has("id")) {
                id = json.getString("id");
            }
            if (json.has("text")) {
                text = json.getString("text");
            }
            if (json.has("summary")) {
                summary = json.getString("summary");
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Note.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them, id, text and summary.
        // Reordering one side without the other swaps the values.
        dest.writeString(this.id);
        dest.writeString(this.text);
        dest.writeString(this.summary);
    }

    protected Note(Parcel in) {
        this.id = in.readString();
        this.text = in.readString();
        this.summary = in.readString();
    }

    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
