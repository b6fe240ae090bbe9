/*
 * Carries only a playlist id, read from a v2 JSON object and passed through a Parcel as a single
 * string.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistInfoShort implements Parcelable {
    public String id;

    /**
     * Leaves id unchanged when the key is absent; a JSONException is logged instead of thrown.
     */
    public void fromJsonV2(final JSONObject playlistJson) {
        try {
            if (playlistJson.has("id")) {
                this.id = playlistJson.getString("id");
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds just id, so this writer and the parcel constructor stay in step as long
        // as each touches only this field.
        dest.writeString(this.id);
    }

    public PlaylistInfoShort() {
    }

    protected PlaylistInfoShort(Parcel in) {
        this.id = in.readString();
    }

    public static final Parcelable.Creator<PlaylistInfoShort> CREATOR = new Parcelable.Creator<PlaylistInfoShort>() {
        @Override
        public PlaylistInfoShort createFromParcel(Parcel source) {
            return new PlaylistInfoShort(source);
        }

        @Override
        public PlaylistInfoShort[] newArray(int size) {
            return new PlaylistInfoShort[size];
        }
    };
}
