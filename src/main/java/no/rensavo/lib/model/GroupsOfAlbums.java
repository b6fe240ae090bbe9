/*
 * Represents a named group of albums with an image, favourite flag, write permission and a
 * home-screen sort position. fromJsonV2 fills it from an API object and builds each AlbumInfo
 * through that class's own fromJsonV2. getAlbumsIds and logReleases summarise the album list, and
 * the diff content check relies on getAlbumsIds, so reordering albums also counts as a change.
 * Write and read sides of the Parcel follow one fixed field order, and the album list is a
 * synchronized wrapper again after restoring.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Diff identity compares only id, ignoring case. Diff contents also compare name, image and the
 * album ids, so changes to them are reported as content changes.
 */
public class GroupsOfAlbums implements ListDiffCallback.DiffComparable<GroupsOfAlbums>, Parcelable {
    public static final int GOA_TYPE_HOMESCREEN = 1;
    public static final int GOA_TYPE_FEED = 2;
    public static final int GOA_TYPE_USER = 3;
    public static final int GOA_TYPE_PURCHASED = 5;
    public static final int GOA_TYPE_FINISHED = 6;

    public String id;
    public String name;
    public String image;
    /**
     * Boxed so a group whose JSON has no favourite key keeps null rather than false.
     */
    public Boolean favourite;
    public boolean writePermission = false;
    /**
     * Synchronized wrapper; fromJsonV2 clears and refills it in place instead of replacing it.
     */
    public List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<>());
    // default high value, so that groups without a position end up at the end of the list
    private int onHomeScreenOrderPosition = 999;

    /* Minimum required public constructor */
    public GroupsOfAlbums() {
    }

    public GroupsOfAlbums(String idGroup) {
        id = idGroup;
    }

    public int getOnHomeScreenOrderPosition() {
        return onHomeScreenOrderPosition;
    }

    public void setOnHomeScreenOrderPosition(int position) {
        // negative positions fall back to the default last position
        if( position < 0 ) position = 999;
        this.onHomeScreenOrderPosition = position;
    }


    public void fromJsonV2(JSONObject jsonObject, String bannerSize) {
        try {
            if(jsonObject.has("id")) {
                id = jsonObject.getString("id");
            }
            if(jsonObject.has("permission")){
                // True only when the permission string is exactly WRITE, case included; for
                // example "write" leaves it false.
                writePermission = jsonObject.getString("permission").equals("WRITE");
            }
            if(jsonObject.has("name")){
                name = jsonObject.getString("name");
            }
            if(jsonObject.has("favourite")){
                favourite = jsonObject.getBoolean("favourite");
            }
            if (jsonObject.has("releases")) {
                JSONArray jsonArray = jsonObject.getJSONArray("releases");
                // Clearing happens only when releases is present, so JSON without that key keeps
                // the albums already held.
                albums.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    AlbumInfo v = new AlbumInfo();
                    v.fromJsonV2(json, bannerSize);
                    albums.add(v);
                }
            }
            if(jsonObject.has("image")){
                JSONObject jsonObjectImage = jsonObject.getJSONObject("image");
                // Only the image variant under the bannerSize key is taken, and the same size key
                // is passed to every AlbumInfo.
                if(jsonObjectImage.has(bannerSize)){
                    image = jsonObjectImage.getString(bannerSize);
                }
            }
        } catch(JSONException e) {
            // Fields assigned before the failing key stay set, and albums may hold a partial list
            // if an entry failed partway through.
            Logger.e(".v2api         ", "GroupsOfAlbums.fromJsonV2  - JSON error", e);
            Logger.i(".v2api         ", "GroupsOfAlbums.fromJsonV2  - JSON error GroupsOfAlbums json " + jsonObject);
        }

    }

    public AlbumInfo get(int i) {
        // Throws IndexOutOfBoundsException for i outside 0 to size minus one.
        return albums.get(i);
    }


    public List<String> getAlbumsIds(){
        // Returns ids in album order; it is null only when albums itself is null, and
        // Objects.equals then treats two nulls as equal.
        if (albums == null) return null;
        ArrayList<String> l = new ArrayList<>();
        for (AlbumInfo a: albums){
            l.add(a.id);
        }
        return l;
    }

    public String logReleases() {
        if (albums == null) return "";
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i =0;i<albums.size();i++){
            sb.append(albums.get(i).id);
            sb.append(" '");
            sb.append(albums.get(i).title);
            sb.append("'");
            // The separator goes only between entries, so two albums give [a1 'One',   a2 'Two'].
            if (i + 1 != albums.size()) sb.append(",   ");
        }
        sb.append("]");
        return sb.toString();
    }

    @Override
    public boolean areItemsTheSame(GroupsOfAlbums newItem) {
        // Ids compare ignoring case, so ABC and abc are the same group; this.id must not be null.
        return this.id.equalsIgnoreCase(newItem.id);
    }

    @Override
    public boolean areContentsTheSame(GroupsOfAlbums newItem) {
        return this.id.equalsIgnoreCase(newItem.id)
                && Objects.equals(this.name, newItem.name)
                && Objects.equals(this.image, newItem.image)
                && Objects.equals(this.getAlbumsIds(), newItem.getAlbumsIds());
    }

    /* implementation of Parcelable */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeValue(this.favourite);
        dest.writeByte(this.writePermission ? (byte) 1 : (byte) 0);
        // writeTypedList calls each AlbumInfo's own writeToParcel, and the constructor reads them
        // back at the same position with AlbumInfo.CREATOR.
        dest.writeTypedList(this.albums);
        // Written last and read last, which keeps either a custom position or the 999 default.
        dest.writeInt(this.onHomeScreenOrderPosition);

    }

    protected GroupsOfAlbums(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.favourite = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.writePermission = in.readByte() != 0;
        this.albums = Collections.synchronizedList(in.createTypedArrayList(AlbumInfo.CREATOR));
        this.onHomeScreenOrderPosition = in.readInt();
    }

    public static final Creator<GroupsOfAlbums> CREATOR = new Creator<GroupsOfAlbums>() {
        @Override
        public GroupsOfAlbums createFromParcel(Parcel source) {
            return new GroupsOfAlbums(source);
        }

        @Override
        public GroupsOfAlbums[] newArray(int size) {
            return new GroupsOfAlbums[size];
        }
    };
}
