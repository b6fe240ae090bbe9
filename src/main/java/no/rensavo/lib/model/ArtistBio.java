/*
 * Holds an artist's biography text, its source and a link. It is filled from JSON by fromJsonV2 or
 * carried across a Parcel with its fields in a fixed order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtistBio implements Parcelable {

    public String  summary;
    public String  content;
    public String  url;
    public String  source;

    public ArtistBio(){}

    /**
     * isNew false means the fields sit under an "artist" key. Only keys that are present overwrite
     * fields, and on a JSONException the parse stops and only the exception message is logged.
     */
    public void fromJsonV2(JSONObject json,  boolean isNew) {
        try {

            if (!isNew){
                json = json.getJSONObject("artist");
            }

            if (json.has("summary")) {
                this.summary = json.getString("summary");
            }

            if (json.has("content")) {
                this.content = json.getString("content");
            }

            if (json.has("url")) {
                this.url = json.getString("url");
            }

            if (json.has("source")) {
                this.source = json.getString("source");
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", e.getMessage());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor: summary, content, url,
     * then source.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(summary);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(source);
    }

    protected ArtistBio(Parcel in) {

        summary = in.readString();
        content= in.readString();
        url = in.readString();
        source = in.readString();
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ArtistBio> CREATOR = new Parcelable.Creator<ArtistBio>() {
        @Override
        public ArtistBio createFromParcel(Parcel in) {
            return new ArtistBio(in);
        }

        @Override
        public ArtistBio[] newArray(int size) {
            return new ArtistBio[size];
        }
    };
}
