/*
 * Collects book-related data: bookshelves, rated albums, favourite albums and single finished and
 * purchased groups. fromJsonV2 fills these fields from a batch of per-request results picked by
 * array position. The bookshelf methods later add, replace or remove shelves by id, and the Parcel
 * methods move everything across in a fixed order. The three lists start as synchronized wrappers,
 * but the setters and the Parcel constructor install whatever list they are given or create.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBooksData implements Parcelable {
    private List<GroupsOfAlbums> bookshelves = Collections.synchronizedList(new ArrayList<GroupsOfAlbums>());
    private List<AlbumInfo> albumsRatedBy = Collections.synchronizedList(new ArrayList<AlbumInfo>());
    private List<AlbumInfo> favouriteAlbums = Collections.synchronizedList(new ArrayList<AlbumInfo>());
    /**
     * Both stay null until fromJsonV2 sees a usable body at index 3 or 4, or a setter or Parcel
     * supplies them.
     */
    private GroupsOfAlbums finishedBooks = null;
    private GroupsOfAlbums purchasedBooks = null;

    public MyBooksData() {

    }

    // Each array position holds the response of one request: bookshelves, rated, favourites, purchased, finished
    public void fromJsonV2(JSONArray jsonArray, String language) {
        try {
            // Entries are appended to the existing lists, so calling fromJsonV2 twice on the same
            // object duplicates them; entries past index 4 match no branch and are ignored.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject player = jsonArray.getJSONObject(i);
                // A missing or non-integer "status" throws JSONException, which ends the whole
                // loop; results parsed before that point stay.
                int statusCode = player.getInt("status");
                if (statusCode >= 400) {
                    // Any status of 400 or more skips its entry, and only a 403 at the purchased
                    // position leaves a trace. For example, statuses [200, 200, 200, 403, 500]
                    // fill the first three fields, set purchasedBooks to a GroupsOfAlbums built
                    // from the string "-1" instead of leaving it null, and leave finishedBooks
                    // null.
                    if (i == 3 && statusCode == 403) {
                        purchasedBooks = new GroupsOfAlbums("-1");
                    }
                    continue;
                }
                if (i == 0) {
                    if (player.has("body")) {
                        JSONObject body = player.getJSONObject("body");
                        // Position 0 reads a "groups" array from the body, positions 1 and 2 read
                        // "releases" arrays, and positions 3 and 4 read a single "group" object; a
                        // missing key leaves that field untouched.
                        if (body.has("groups")) {
                            JSONArray groups = body.getJSONArray("groups");
                            for (int j = 0; j < groups.length(); j++) {
                                JSONObject group = groups.getJSONObject(j);
                                GroupsOfAlbums groupsOfAlbums = new GroupsOfAlbums();
                                groupsOfAlbums.fromJsonV2(group, language);
                                this.bookshelves.add(groupsOfAlbums);
                            }
                        }
                    }
                }
                else if (i == 1) {
                    if (player.has("body")) {
                        JSONObject body = player.getJSONObject("body");
                        if (body.has("releases")) {
                            JSONArray groups = body.getJSONArray("releases");
                            for (int j = 0; j < groups.length(); j++) {
                                JSONObject release = groups.getJSONObject(j);
                                AlbumInfo albumInfo = new AlbumInfo();
                                albumInfo.fromJsonV2(release, language);
                                this.albumsRatedBy.add(albumInfo);
                            }
                        }
                    }
                }
                else if (i == 2) {
                    if (player.has("body")) {
                        JSONObject body = player.getJSONObject("body");
                        if (body.has("releases")) {
                            JSONArray groups = body.getJSONArray("releases");
                            for (int j = 0; j < groups.length(); j++) {
                                JSONObject release = groups.getJSONObject(j);
                                AlbumInfo albumInfo = new AlbumInfo();
                                albumInfo.fromJsonV2(release, language);
                                this.favouriteAlbums.add(albumInfo);
                            }
                        }
                    }
                }
                else if (i == 3) {
                    if (player.has("body")) {
                        JSONObject body = player.getJSONObject("body");
                        if (body.has("group")) {
                            JSONObject group = body.getJSONObject("group");
                            // A fresh GroupsOfAlbums replaces any earlier value, including a "-1"
                            // marker left by an earlier call.
                            purchasedBooks = new GroupsOfAlbums();
                            purchasedBooks.fromJsonV2(group, language);
                        }
                    }
                }
                else if (i == 4) {
                    if (player.has("body")) {
                        JSONObject body = player.getJSONObject("body");
                        if (body.has("group")) {
                            JSONObject group = body.getJSONObject("group");
                            finishedBooks = new GroupsOfAlbums();
                            finishedBooks.fromJsonV2(group, language);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }
    }

    public List<GroupsOfAlbums> getBookshelves() {
        return bookshelves;
    }

    public List<AlbumInfo> getAlbumRatedBy() {
        return albumsRatedBy;
    }

    public List<AlbumInfo> getFavouriteAlbums() {
        return favouriteAlbums;
    }

    public GroupsOfAlbums getPurchasedBooks() {
        return purchasedBooks;
    }

    public GroupsOfAlbums getFinishedBooks() {
        return finishedBooks;
    }

    public void setBookshelves(List<GroupsOfAlbums> bookshelves) {
        this.bookshelves = bookshelves;
    }

    public void addBookshelve(GroupsOfAlbums groupsOfAlbums) {
        if (groupsOfAlbums == null) return;
        boolean newGroup = true;
        for (int i = 0; i < bookshelves.size(); i++) {
            // The loop does not stop at a match; it only records whether any shelf already has
            // this id, so this method never adds a second shelf with the same id.
            if (bookshelves.get(i).id.equals(groupsOfAlbums.id))
                newGroup = false;
        }
        if (newGroup)
            bookshelves.add(groupsOfAlbums);
    }

    public void updateBookshelve(GroupsOfAlbums groupsOfAlbums) {
        if (groupsOfAlbums == null) return;
        for (int i = 0; i < bookshelves.size(); i++) {
            // Replaces the first shelf with the same id at the same index, so list order is kept;
            // an id that is not present leaves the list unchanged.
            if (bookshelves.get(i).id.equals(groupsOfAlbums.id)) {
                bookshelves.remove(i);
                bookshelves.add(i, groupsOfAlbums);
                break;
            }
        }
    }

    public void deleteBookshelve(String id) {
        // Returns without change when ValidationUtils.present rejects the id; otherwise only the
        // first shelf with that id is removed.
        if (!ValidationUtils.present(id))
            return;

        for (int i = 0; i < bookshelves.size(); i++) {
            if (bookshelves.get(i).id.equals(id)) {
                bookshelves.remove(i);
                break;
            }
        }
    }

    public void setFavouriteAlbums(List<AlbumInfo> albumInfoList) {
        this.favouriteAlbums = albumInfoList;
    }

    public void setAlbumRatedBy(List<AlbumInfo> albumInfoList) {
        this.albumsRatedBy = albumInfoList;
    }

    public void setFinishedBooks(GroupsOfAlbums finishedBooks) {
        this.finishedBooks = finishedBooks;
    }

    public void setPurchasedBooks(GroupsOfAlbums purchasedBooks) {
        this.purchasedBooks = purchasedBooks;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Write order is bookshelves, rated, favourites, finished, purchased; the Parcel
        // constructor reads the same order, with finished before purchased even though fromJsonV2
        // fills purchased first.
        dest.writeTypedList(bookshelves);
        dest.writeTypedList(albumsRatedBy);
        dest.writeTypedList(favouriteAlbums);
        dest.writeParcelable(finishedBooks, flags);
        dest.writeParcelable(purchasedBooks, flags);
    }

    protected MyBooksData(Parcel in) {
        // createTypedArrayList returns plain ArrayLists, so after unparceling the three lists are
        // not synchronized wrappers.
        this.bookshelves = in.createTypedArrayList(GroupsOfAlbums.CREATOR);
        this.albumsRatedBy = in.createTypedArrayList(AlbumInfo.CREATOR);
        this.favouriteAlbums = in.createTypedArrayList(AlbumInfo.CREATOR);
        this.finishedBooks = in.readParcelable(GroupsOfAlbums.class.getClassLoader());
        this.purchasedBooks = in.readParcelable(GroupsOfAlbums.class.getClassLoader());
    }

    public static final Creator<MyBooksData> CREATOR = new Creator<MyBooksData>() {
        public MyBooksData createFromParcel(Parcel source) {
            return new MyBooksData(source);
        }

        public MyBooksData[] newArray(int size) {
            return new MyBooksData[size];
        }
    };
}
