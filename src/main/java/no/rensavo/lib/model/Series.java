/*
 * Models a series with id, name, description, image URL, a release number and a list of AlbumInfo
 * releases. It is filled either from a single series JSON object or from a two-response batch
 * array, and both paths hand each release object to AlbumInfo.fromJsonV2. It also implements the
 * list-diff comparisons and Parcelable. The image URL is chosen from a nested image object by the
 * caller-given imageType key.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Series implements Parcelable, ListDiffCallback.DiffComparable<Series> {
    public String id;
    public String name;

    public int release_number = 0;
    public String description;
    public String image;
    public ArrayList<AlbumInfo> releases = new ArrayList<>();

    public Series() {
    }

    public Series(String seriesId) {
        this.id = seriesId;
    }

    /**
     * Copies the scalar fields only; releases is not copied, so the new instance starts with an
     * empty list.
     */
    public Series(Series series) {
        this.id = series.id;
        this.name = series.name;
        this.description = series.description;
        this.image = series.image;
        this.release_number = series.release_number;
    }

    /**
     * Every key is optional, and an absent key keeps the old value. Releases are appended, not
     * replaced, so parsing twice duplicates them. A JSONException stops parsing, keeps fields
     * already set, and is logged.
     */
    public void fromJsonV2(JSONObject jobj, String imageType) {
        try {
            if (jobj.has("id")) {
                id = jobj.getString("id");
            }
            if (jobj.has("name")) {
                name = jobj.getString("name");
            }
            if (jobj.has("description")) {
                description = jobj.getString("description");
            }
            if (jobj.has("release_number")) {
                release_number = jobj.getInt("release_number");
            }
            if (jobj.has("releases")) {
                JSONArray releaseArr = jobj.getJSONArray("releases");
                AlbumInfo ai;
                JSONObject albumJson;
                for (int i = 0; i < releaseArr.length(); i++) {
                    albumJson = releaseArr.getJSONObject(i);
                    ai = new AlbumInfo();
                    ai.fromJsonV2(albumJson, imageType);
                    releases.add(ai);
                }
            }
            // The image is taken from the nested object under the imageType key; with no such key,
            // image stays unchanged.
            if (jobj.has("image")) {
                JSONObject imgJson = jobj.getJSONObject("image");
                if (imgJson.has(imageType)) {
                    image = imgJson.getString(imageType);
                }
            }
        } catch (JSONException je) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2 - JSON error", je);
        }
    }

    /**
     * Element 0 carries the series body and element 1 carries the releases. With fewer than two
     * elements, getJSONObject(1) throws and is logged, leaving whatever element 0 already set.
     */
    public void fromJsonV2Batch(JSONArray jsonArray, String imageType) {
        try {
            JSONObject jobj = jsonArray.getJSONObject(0);
            // the first response must carry a status
            jobj.getInt("status");
            if (jobj.has("body")) {
                JSONObject bodyObj = jobj.getJSONObject("body");
                if (bodyObj.has("series")) {
                    JSONObject seriesJobj = bodyObj.getJSONObject("series");
                    fromJsonV2(seriesJobj, imageType);
                }
            }
            // Releases are first parsed into a temporary list, so a JSON error partway through
            // leaves the existing releases intact. On success they replace any releases that
            // element 0 appended.
            jobj = jsonArray.getJSONObject(1);
            if (jobj.has("body")) {
                JSONObject bodyObj = jobj.getJSONObject("body");
                if (bodyObj.has("releases")) {
                    JSONArray releaseArr = bodyObj.getJSONArray("releases");
                    ArrayList<AlbumInfo> rls = new ArrayList<>();
                    AlbumInfo ai;
                    JSONObject albumJson;
                    for (int i = 0; i < releaseArr.length(); i++) {
                        albumJson = releaseArr.getJSONObject(i);
                        ai = new AlbumInfo();
                        ai.fromJsonV2(albumJson, imageType);
                        rls.add(ai);
                    }
                    releases.clear();
                    releases.addAll(rls);
                }
            }
        } catch (JSONException je) {
            Logger.e(".v2api         ", "SeriesData.fromJsonV2  - JSON error", je);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares ids ignoring case; a null id on this side returns false even against a series with
     * a null id.
     */
    @Override
    public boolean areItemsTheSame(Series series) {
        return (id != null && series != null && id.equalsIgnoreCase(series.id));
    }

    @Override
    public boolean areContentsTheSame(Series series) {
        // Series does not override equals, so this is Object identity and returns true only for
        // the same instance.
        return equals(series);
    }

    /**
     * release_number is written after image, not in declaration order; the Parcel constructor must
     * mirror this exact sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.image);
        dest.writeInt(this.release_number);
        dest.writeTypedList(this.releases);
    }

    protected Series(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.image = in.readString();
        this.release_number = in.readInt();
        this.releases = in.createTypedArrayList(AlbumInfo.CREATOR);
    }

    public static final Parcelable.Creator<Series> CREATOR = new Parcelable.Creator<Series>() {
        @Override
        public Series createFromParcel(Parcel source) {
            return new Series(source);
        }

        @Override
        public Series[] newArray(int size) {
            return new Series[size];
        }
    };
}
