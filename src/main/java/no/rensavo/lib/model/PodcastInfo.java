/*
 * Holds a podcast's id, name, description and logo, filled from a v2 JSON object or a Parcel and
 * diffed field by field ignoring case.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PodcastInfo extends DataType implements ListDiffCallback.DiffComparable<PodcastInfo> {
    public String id;
    public String name;
    public String description;
    public String logo;

    public void fromJsonV2(final JSONObject podcastJson, final String pictureParameter) {
        try {
            if (podcastJson.has("id")) {
                this.id = podcastJson.getString("id");
            }

            if (podcastJson.has("name")) {
                this.name = podcastJson.getString("name");
            }

            if (podcastJson.has("description")) {
                this.description = podcastJson.getString("description");
            }

            // The logo is read twice: first as a string, then as an object whose pictureParameter
            // value overwrites it. When logo is not an object the second read throws and is
            // logged, leaving the string from the first read; the other fields are already set.
            if (podcastJson.has("logo")) {
                this.logo = podcastJson.getString("logo");
            }

            if (podcastJson.has("logo")) {
                this.logo = podcastJson.getJSONObject("logo").getString(pictureParameter);
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public String toString() {
        return this.id + ", " + this.name + ", " + this.logo;
    }

    @Override
    public int getType() {
        return 5;
    }


    @Override
    public boolean areItemsTheSame(PodcastInfo newItem) {
        // Matches by id ignoring case; this item's id must be non-null.
        return id.equalsIgnoreCase(newItem.id);
    }

    @Override
    public boolean areContentsTheSame(PodcastInfo newItem) {
        // id must be non-null here too; the other three fields go through sameIgnoreCase, so two
        // nulls count as equal.
        return this.id.equalsIgnoreCase(newItem.id)
                && sameIgnoreCase(this.name, newItem.name)
                && sameIgnoreCase(this.description, newItem.description)
                && sameIgnoreCase(this.logo, newItem.logo)
                ;
    }

    /**
     * Null-safe case-insensitive equality: null matches only null.
     */
    private static boolean sameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order the parcel constructor reads them.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.logo);
    }

    public PodcastInfo() {
    }

    protected PodcastInfo(Parcel in) {

        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.logo = in.readString();
    }

    public static final Parcelable.Creator<PodcastInfo> CREATOR = new Parcelable.Creator<PodcastInfo>() {
        @Override
        public PodcastInfo createFromParcel(Parcel source) {
            return new PodcastInfo(source);
        }

        @Override
        public PodcastInfo[] newArray(int size) {
            return new PodcastInfo[size];
        }
    };
}
