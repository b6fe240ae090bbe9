/*
 * Holds a banner group parsed from a v2 JSON object and passes it between components as a
 * Parcelable. fromJsonV2 updates only the keys that are present. The parcel stores id, name and
 * the banner list in that order.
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
 * A named group of banners. banners always exists, since BeatDB fills it in place.
 */
public class GroupsOfBanners implements Parcelable {
    public String id;
    public String name;
    /**
     * Initialised here, so a group made by either public constructor starts with an empty list
     * instead of null.
     */
    public ArrayList<Banner> banners = new ArrayList<>();

    public GroupsOfBanners() {
    }

    public GroupsOfBanners(String id) {
        this.id = id;
    }

    /**
     * Absent keys keep their current values. A present "banners" array replaces the list;
     * imageSize picks each banner's image.
     */
    public void fromJsonV2(JSONObject json, String imageSize) {
        try {
            if (json.has("id")) {
                id = json.getString("id");
            }
            if (json.has("name")) {
                name = json.getString("name");
            }
            // If a JSONException occurs while the items are read, the new list keeps only the
            // banners parsed before it, and any id and name already changed stay changed. For
            // example, an array of three whose second item is not an object leaves one banner.
            if (json.has("banners")) {
                JSONArray bannersArray = json.getJSONArray("banners");
                banners = new ArrayList<>();
                for (int i = 0; i < bannersArray.length(); i++) {
                    Banner banner = new Banner();
                    banner.fromJsonV2(bannersArray.getJSONObject(i), imageSize);
                    banners.add(banner);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "GroupsOfBanners.fromJsonV2  - JSON error", e);
        }
    }

    /**
     * The group's own (modifiable) list, not a copy.
     */
    public ArrayList<Banner> getBannersTop() {
        return banners;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads them. Changing one side without
        // the other shifts every field.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeTypedList(this.banners);
    }

    protected GroupsOfBanners(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.banners = in.createTypedArrayList(Banner.CREATOR);
    }

    public static final Parcelable.Creator<GroupsOfBanners> CREATOR = new Parcelable.Creator<GroupsOfBanners>() {
        @Override
        public GroupsOfBanners createFromParcel(Parcel source) {
            return new GroupsOfBanners(source);
        }

        @Override
        public GroupsOfBanners[] newArray(int size) {
            return new GroupsOfBanners[size];
        }
    };
}
