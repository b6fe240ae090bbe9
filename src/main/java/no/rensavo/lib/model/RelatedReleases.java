/*
 * Groups the releases related to one release id. The id is fixed at construction, the list is
 * filled from a v2 response with one AlbumInfo per element, and both travel together through a
 * parcel.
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
 * The releases related to one release (albumId).
 */
public class RelatedReleases implements Parcelable {
    public String albumId;
    /**
     * Starts empty, so the list is non-null before any response arrives.
     */
    public ArrayList<AlbumInfo> releases = new ArrayList<>();

    /**
     * The id must be given here, because the JSON body carries only the releases and never sets
     * albumId.
     */
    public RelatedReleases(String albumId) {
        this.albumId = albumId;
    }

    /**
     * Reads the response body {"releases":[…]}. A present array replaces the list; coverSize
     * picks each release's cover. Without the key the list stays as it was.
     */
    public void fromJsonV2(JSONObject json, String coverSize) {
        try {
            if (json.has("releases")) {
                JSONArray releasesArray = json.getJSONArray("releases");
                // A fresh list, so the old releases never mix with new ones. A parse error on the
                // third element leaves only the first two releases.
                releases = new ArrayList<>();
                for (int i = 0; i < releasesArray.length(); i++) {
                    AlbumInfo albumInfo = new AlbumInfo();
                    albumInfo.fromJsonV2(releasesArray.getJSONObject(i), coverSize);
                    releases.add(albumInfo);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "RelatedReleases.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.albumId);
        // The typed list follows the id, and the Parcel constructor rebuilds it with
        // AlbumInfo.CREATOR in the same order.
        dest.writeTypedList(this.releases);
    }

    protected RelatedReleases(Parcel in) {
        this.albumId = in.readString();
        this.releases = in.createTypedArrayList(AlbumInfo.CREATOR);
    }

    public static final Parcelable.Creator<RelatedReleases> CREATOR = new Parcelable.Creator<RelatedReleases>() {
        @Override
        public RelatedReleases createFromParcel(Parcel source) {
            return new RelatedReleases(source);
        }

        @Override
        public RelatedReleases[] newArray(int size) {
            return new RelatedReleases[size];
        }
    };
}
