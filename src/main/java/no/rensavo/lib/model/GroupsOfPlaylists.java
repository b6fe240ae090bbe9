/*
 * Holds one named group of playlists, which fromJsonV2 fills from JSON, Parcelable moves between
 * Android components, and the list-diff methods compare. fromJsonV2 takes one of two shapes: an
 * object wrapping a "group" key fills playlists with full PlaylistInfo entries, while a flat
 * object fills playlistsShort with PlaylistInfoShort entries. Either way, only one of the two
 * lists is created and the other keeps its prior value. The image is the URL found under the
 * requested size key.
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

public class GroupsOfPlaylists implements ListDiffCallback.DiffComparable<GroupsOfPlaylists>, Parcelable {
    public String id;
    public String name;
    public String image;
    public ArrayList<PlaylistInfoShort> playlistsShort;
    public ArrayList<PlaylistInfo> playlists;

    public GroupsOfPlaylists() {

    }

    public GroupsOfPlaylists(String id) {
        this.id = id;
    }

    /**
     * Each field is set only when its key is present, so any other field keeps its value. For
     * example, {"group":{"id":"7"}} sets only id. A JSONException stops parsing at that point and
     * is logged, not thrown, so fields set before it stay filled.
     */
    public void fromJsonV2(JSONObject json, String imageSize) {
        try {
            if (json.has("group")) {
                JSONObject group = json.getJSONObject("group");
                if (group.has("id")) id = group.getString("id");
                if (group.has("name")) name = group.getString("name");
                if (group.has("playlists")) {
                    JSONArray playlists = group.getJSONArray("playlists");
                    this.playlists = new ArrayList<>();
                    for (int i = 0; i < playlists.length(); i++) {
                        JSONObject o = playlists.getJSONObject(i);
                        PlaylistInfo s = new PlaylistInfo();
                        s.fromJsonV2(o, imageSize);
                        this.playlists.add(s);
                    }
                }
                if (group.has("image")) {
                    JSONObject image = group.getJSONObject("image");
                    // The image object maps size keys to URLs. If imageSize is not among them,
                    // image keeps its prior value.
                    if (image.has(imageSize)) this.image = image.getString(imageSize);
                }
            } else {
                if (json.has("id")) id = json.getString("id");
                if (json.has("name")) name = json.getString("name");
                if (json.has("playlists")) {
                    JSONArray playlists = json.getJSONArray("playlists");
                    this.playlistsShort = new ArrayList<>();
                    for (int i = 0; i < playlists.length(); i++) {
                        JSONObject o = playlists.getJSONObject(i);
                        PlaylistInfoShort s = new PlaylistInfoShort();
                        s.fromJsonV2(o);
                        this.playlistsShort.add(s);
                    }
                }
                if (json.has("image")) {
                    JSONObject image = json.getJSONObject("image");
                    if (image.has(imageSize)) this.image = image.getString(imageSize);
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "GroupsOfPlaylists.fromJsonV2  - JSON error", e);
            Logger.i(".v2api         ", "GroupsOfPlaylists.fromJsonV2  - JSON error GroupsOfPlaylists json " + json);
        }
    }

    @Override
    public boolean areItemsTheSame(GroupsOfPlaylists newItem) {
        // This item's id must be non-null. A null newItem.id yields false, and matching ignores
        // case, so "Ab" matches "aB".
        return id.equalsIgnoreCase(newItem.id);
    }

    @Override
    public boolean areContentsTheSame(GroupsOfPlaylists newItem) {
        // Contents are always treated as changed
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the read order in the Parcel constructor. A null list is
        // written as null and comes back as null.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeTypedList(this.playlistsShort);
        dest.writeTypedList(this.playlists);
    }

    protected GroupsOfPlaylists(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        // The CREATORs must match the types written by writeTypedList, and the reads must follow
        // the same order as the writes.
        this.playlistsShort = in.createTypedArrayList(PlaylistInfoShort.CREATOR);
        this.playlists = in.createTypedArrayList(PlaylistInfo.CREATOR);
    }

    public static final Creator<GroupsOfPlaylists> CREATOR = new Creator<GroupsOfPlaylists>() {
        @Override
        public GroupsOfPlaylists createFromParcel(Parcel source) {
            return new GroupsOfPlaylists(source);
        }

        @Override
        public GroupsOfPlaylists[] newArray(int size) {
            return new GroupsOfPlaylists[size];
        }
    };
}
