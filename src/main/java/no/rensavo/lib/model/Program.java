/*
 * Holds a program's id, name and ordered track list, built from a v2 JSON object or restored from
 * a parcel. fromJsonV2 builds one Track per array element through Track.fromJsonV2. getType
 * reports TYPE_PROGRAM for code that handles DataType values.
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
 * A radio program: a named list of tracks the player plays in a "radio-program" stream context.
 */
public class Program extends DataType {
    public String id;
    public String name;
    /**
     * Starts empty, so a Program made with the no-argument constructor has a list from the start;
     * a parcel that carried a null list still restores null.
     */
    public ArrayList<Track> tracks = new ArrayList<>();

    public Program() {
    }

    /**
     * Absent keys keep their current values. A present "tracks" array replaces the list; coverSize
     * picks each track's release cover.
     */
    public void fromJsonV2(JSONObject json, String coverSize) {
        try {
            if (json.has("id")) {
                id = json.getString("id");
            }
            if (json.has("name")) {
                name = json.getString("name");
            }
            if (json.has("tracks")) {
                JSONArray tracksArray = json.getJSONArray("tracks");
                // A new list rather than clear(), so a caller still holding the old list keeps its
                // tracks. If getJSONObject fails on the third element, the exception leaves tracks
                // holding only the first two.
                tracks = new ArrayList<>();
                for (int i = 0; i < tracksArray.length(); i++) {
                    Track track = new Track();
                    track.fromJsonV2(tracksArray.getJSONObject(i), coverSize, true);
                    tracks.add(track);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "Program.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public int getType() {
        return TYPE_PROGRAM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // writeTypedList writes a count and then each Track through its own writeToParcel.
        // createTypedArrayList in the Parcel constructor reads them back in the same order with
        // Track.CREATOR.
        dest.writeTypedList(this.tracks);
    }

    protected Program(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.tracks = in.createTypedArrayList(Track.CREATOR);
    }

    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel source) {
            return new Program(source);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
}
