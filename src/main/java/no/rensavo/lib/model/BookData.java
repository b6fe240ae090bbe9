/*
 * Collects what a book or release page needs from one five-part batched response. Part 0 is the
 * release itself, part 1 the user's own rating, part 2 the list of ratings, part 3 bookmarks and
 * part 4 related releases. A part with an error status is skipped and the rest still parse. Only a
 * 404 on part 0 sets isBook404, which callers can read to tell a missing book from other failures.
 * Parcel reading and writing use the same field order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookData implements Parcelable {
    private List<AlbumInfo> relatedReleases = Collections.synchronizedList(new ArrayList<AlbumInfo>());
    private List<Bookmark> bookmarks = Collections.synchronizedList(new ArrayList<Bookmark>());
    private List<Rating> ratings = Collections.synchronizedList(new ArrayList<Rating>());
    /**
     * Stays null unless part 1 holds at least one rating or setUserRatings is called.
     */
    private Rating userRatings = null;
    private AlbumType album = null;
    private boolean isBook404 = false;
    public BookData() {
    }

    protected BookData(Parcel in) {
        relatedReleases = Collections.synchronizedList(in.createTypedArrayList(AlbumInfo.CREATOR));
        bookmarks = Collections.synchronizedList(in.createTypedArrayList(Bookmark.CREATOR));
        ratings = Collections.synchronizedList(in.createTypedArrayList(Rating.CREATOR));
        userRatings = in.readParcelable(Rating.class.getClassLoader());
        album = in.readParcelable(AlbumType.class.getClassLoader());
        // Matches the writer's byte: 1 means true, and any other byte means false.
        isBook404 = in.readByte() == 1;
    }

    public boolean isBook404() {
        return isBook404;
    }

    public void fromJsonV2(JSONArray jsonObject, String errorPath, BeatDB beatDB) {
        try {
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject data = jsonObject.getJSONObject(i);
                int status = data.getInt("status");
                // For statuses 404, 200, 200, 200, 200 the flag is set, album stays null and parts
                // 1–4 are still parsed; a 404 on any other part only skips that part.
                if (status == 404 && i == 0) {
                    isBook404 = true;
                }
                if (status >= 400)
                    continue;

                if (i == 0) {
                    if (data.has("body")) {
                        JSONObject body = data.getJSONObject("body");
                        if (body.has("release")) {
                            JSONObject albumInfo = body.getJSONObject("release");
                            album = new AlbumType();
                            album.fromJsonV2(albumInfo, errorPath);
                        }
                    }
                } else if (i == 1) {
                    if (data.has("body")) {
                        JSONObject body = data.getJSONObject("body");
                        if (body.has("ratings")) {
                            JSONArray oJRoot = body.getJSONArray("ratings");
                            // Each rating replaces the previous one, so only the last rating in
                            // the array is kept; an empty array leaves the old value.
                            for (int k1 = 0; k1 < oJRoot.length(); k1++) {
                                JSONObject ratingJson = oJRoot.getJSONObject(k1);
                                userRatings = new Rating();
                                userRatings.fromJsonV2(ratingJson);
                            }
                        }
                    }
                } else if (i == 2) {
                    if (data.has("body")) {
                        JSONObject body = data.getJSONObject("body");
                        if (body.has("ratings")) {
                            JSONArray oJRoot = body.getJSONArray("ratings");
                            for (int k1 = 0; k1 < oJRoot.length(); k1++) {
                                JSONObject ratingJson = oJRoot.getJSONObject(k1);
                                Rating rating = new Rating();
                                rating.fromJsonV2(ratingJson);
                                // Ratings, and bookmarks below, are appended without clearing, so
                                // parsing twice into one object repeats them.
                                ratings.add(rating);
                            }
                        }
                    }
                } else if (i == 3) {
                    if (data.has("body")) {
                        JSONObject body = data.getJSONObject("body");
                        if (body.has("bookmarks")) {
                            JSONArray oJRoot = body.getJSONArray("bookmarks");

                            for (int k1 = 0; k1 < oJRoot.length(); k1++) {
                                JSONObject bookmarkJson = oJRoot.getJSONObject(k1);
                                Bookmark bookmark = new Bookmark();
                                bookmark.fromJsonV2(bookmarkJson);
                                bookmarks.add(bookmark);
                            }
                        }
                    }
                } else if (i == 4) {
                    if (data.has("body")) {
                        // This inner catch keeps a bad part 4 from reaching the outer catch.
                        // setRelatedReleases runs only after every release parsed, so on error the
                        // old list stays whole.
                        try {
                            JSONObject body = data.getJSONObject("body");
                            if (body.has("releases")) {
                                JSONArray oJRoot = body.getJSONArray("releases");
                                ArrayList<AlbumInfo> list = new ArrayList<>();
                                for (int k1 = 0; k1 < oJRoot.length(); k1++) {
                                    JSONObject albumJson = oJRoot.getJSONObject(k1);
                                    AlbumInfo albumInfo = new AlbumInfo();
                                    albumInfo.fromJsonV2(albumJson, errorPath);
                                    list.add(albumInfo);
                                }
                                setRelatedReleases(list);
                            }
                        } catch (JSONException e) {
                            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }
    }

    public AlbumType getAlbum() {
        return album;
    }

    public Rating getUserRatings() {
        return userRatings;
    }


    public List<Rating> getRatings() {
        return ratings;
    }


    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }


    public List<AlbumInfo> getRelatedReleases() {
        return relatedReleases;
    }

    public void setAlbum(AlbumType album) {
        this.album = album;
    }

    /**
     * A rating whose id is "-1" is stored as no rating (null); any other rating, and null itself,
     * is stored as given.
     */
    public void setUserRatings(Rating rating) {
        if (rating != null && rating.id.equals("-1"))
            userRatings = null;
        else
            userRatings = rating;
    }

    public void setRelatedReleases(List<AlbumInfo> relatedReleases) {
        this.relatedReleases.clear();
        this.relatedReleases.addAll(relatedReleases);
    }

    public void setBookmarks(List<Bookmark> bookmarks) {
        this.bookmarks.clear();
        this.bookmarks.addAll(bookmarks);
    }

    public void setRatings(List<Rating> ratings) {
        this.ratings.clear();
        this.ratings.addAll(ratings);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(relatedReleases);
        dest.writeTypedList(bookmarks);
        dest.writeTypedList(ratings);
        // Both nested objects may be null; writeParcelable and readParcelable carry that through,
        // using each class's loader when reading.
        dest.writeParcelable(userRatings, flags);
        dest.writeParcelable(album, flags);
        dest.writeByte((byte) (isBook404 ? 1 : 0));
    }
    public static final Creator<BookData> CREATOR = new Creator<BookData>() {
        @Override
        public BookData createFromParcel(Parcel in) {
            return new BookData(in);
        }

        @Override
        public BookData[] newArray(int size) {
            return new BookData[size];
        }
    };
}
