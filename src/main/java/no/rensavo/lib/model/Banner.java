/*
 * Represents a banner item with titles, a cover URL, a Link target and a visibility flag. It is
 * parsed from JSON, diffed in lists by id, sorted by id without case, and passed through a Parcel.
 * getType reports its data-type code to the DataType base.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner extends DataType implements ListDiffCallback.DiffComparable<Banner>, Comparable<Banner> {

    public String id;
    public String title;
    public String subTitle;
    public String coverUrl;
    public Link link;
    public boolean visible;


    /**
     * Create an empty Banner object
     */
    public Banner() {
        // Created up front so that fromJsonV2 can parse the link into it in place.
        link = new Link();
    }

    /**
     * Restore a Banner from a Parcel
     * @param in parcel written by writeToParcel
     */
    protected Banner(Parcel in) {
        id = in.readString();
        title = in.readString();
        subTitle = in.readString();
        coverUrl = in.readString();
        link = in.readParcelable(Link.class.getClassLoader());
        visible = in.readByte() != 0;
    }

    /**
     * Parsing Banner JSON object
     * @param json Banner information
     */
    public void fromJsonV2(JSONObject json, String imageQuality) {
        // Keys are read in order and only when present. If the image node lacks the imageQuality
        // key, getString throws after id, titles, visibility and link are set, leaving coverUrl
        // unchanged. The error and the full JSON are then logged.
        try {

            if (json.has("id")) {
                this.id = json.getString("id");
            }

            if (json.has("title")) {
                this.title = json.getString("title");
            }

            if (json.has("subtitle")) {
                this.subTitle = json.getString("subtitle");
            }

            if (json.has("visible")) {
                this.visible = json.getBoolean("visible");
            }

            if (json.has("link")) {
                JSONObject linkNode = json.getJSONObject("link");
                link.fromJsonV2(linkNode, imageQuality);
            }

            if (json.has("image")) {
                JSONObject imageNode = json.getJSONObject("image");
                this.coverUrl = imageNode.getString(imageQuality);
            }

        } catch (JSONException e) {
            Logger.e(".v2api         ", "Banner.fromJsonV2  - JSON error", e);
            Logger.i(".v2api         ", "Banner.fromJsonV2  - JSON error Banner json " + json);
        }
    }

    /**
     * A null id never matches, not even another null id, so such banners are always treated as
     * different items.
     */
    @Override
    public boolean areItemsTheSame(Banner item) {

        if (item == null) {
            return false;
        }

        if (id == null) {
            return false;
        }

        return id.equals(item.id);
    }

    @Override
    public boolean areContentsTheSame(Banner item) {

        if (item == null) {
            return false;
        }

        return equals(item);
    }


    /**
     * Orders by id ignoring case; for example, "B1" sorts after "a2" because "b1" follows "a2".
     * Null ids sort after set ones, and a null argument compares as equal.
     */
    @Override
    public int compareTo(Banner another) {

        if (another == null) {
            return 0;
        }

        if (id == null) {
            return another.id == null ? 0 : 1;
        }

        if (another.id == null) {
            return -1;
        }

        return this.id.toLowerCase().compareTo(another.id.toLowerCase());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * visible travels as one byte, 1 or 0, and the field order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(coverUrl);
        dest.writeParcelable(link, flags);
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Banner> CREATOR = new Parcelable.Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };


    // data type id of a banner item
    @Override
    public int getType() {
        return 9;
    }
}
