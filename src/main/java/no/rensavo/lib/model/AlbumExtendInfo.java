/*
 * Collects the extra data shown with an album, parsed from one batched response array in which
 * each position holds a different sub-response: position 0 gives other releases, 1 similar albums,
 * 2 the artist bio and 3 ratings. Entries with a status of 400 or above are skipped, so the
 * matching field stays as it was, null on a fresh object. The request ids are filled only through
 * setters and the parcel constructor, never from JSON. The object is Parcelable, and writeToParcel
 * and the parcel constructor must keep the same field order.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumExtendInfo implements Parcelable
{
    private List<AlbumInfo> similarAlbums; // may be null
    private List<AlbumInfo> otherReleases; // may be null
    private ArtistBio artistBio; // may be null
    private List<Rating> ratings; // may be null
    /**
     * Not set by fromJsonV2; callers store these ids with the setters.
     */
    private String requestAlbumId;
    private String requestArtistId;

    public void setSimilarAlbums(List<AlbumInfo> similarAlbums) {
        this.similarAlbums = similarAlbums;
    }

    public void setOtherReleases(List<AlbumInfo> otherReleases) {
        this.otherReleases = otherReleases;
    }

    public void setRatings(List<Rating> ratings) {
        this.ratings = ratings;
    }

    /**
     * Parsing goes by position only, so the array must follow the order of the batched request;
     * entries past index 3 are ignored, and a shorter array leaves the later fields untouched.
     */
    public void fromJsonV2(JSONArray a, String imageQuality) {
        try {
            for (int i = 0; i < a.length(); i++) {
                JSONObject responseAtIndex = a.getJSONObject(i);
                // getInt throws if "status" is missing, and the outer catch then stops all
                // remaining entries. A status of 404 at index 1, for example, leaves similarAlbums
                // unchanged while the other indices are still read.
                if (responseAtIndex.getInt("status") < 400) {
                    // each index of the batch holds a different response
                    if (i == 0) {
                        // A successful entry without a body is skipped silently.
                        if ( responseAtIndex.has("body") ) {
                            try {
                                // This inner try limits an error to this entry; the loop goes on
                                // with the next index.
                                JSONObject b = responseAtIndex.getJSONObject("body");
                                if (b.has("releases")) {
                                    JSONArray releases = b.getJSONArray("releases");
                                    List<AlbumInfo> alb = new ArrayList<>();
                                    for (int j = 0; j < releases.length(); j++) {
                                        JSONObject r = releases.getJSONObject(j);
                                        AlbumInfo album = new AlbumInfo();
                                        album.fromJsonV2(r, imageQuality);
                                        alb.add(album);
                                    }
                                    // The list is stored only after every release parsed, so an
                                    // error partway through leaves otherReleases unchanged rather
                                    // than partly filled.
                                    setOtherReleases(alb);
                                }
                            } catch (JSONException e) {
                                Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
                            }
                        }
                    } else {
                        if (i == 1) {
                            if ( responseAtIndex.has("body") ) {
                                try {
                                    JSONObject b = responseAtIndex.getJSONObject("body");
                                    if (b.has("releases")) {
                                        JSONArray releases = b.getJSONArray("releases");
                                        List<AlbumInfo> alb = new ArrayList<>();
                                        for (int j = 0; j < releases.length(); j++) {
                                            JSONObject r = releases.getJSONObject(j);
                                            AlbumInfo album = new AlbumInfo();
                                            album.fromJsonV2(r, imageQuality);
                                            alb.add(album);
                                        }
                                        // As for index 0: a JSON error before this point keeps the
                                        // earlier similarAlbums value.
                                        setSimilarAlbums(alb);
                                    }
                                } catch (JSONException e) {
                                    Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
                                }
                            }
                        } else {
                            if (i == 2) {
                                if ( responseAtIndex.has("body") ) {
                                try {
                                    JSONObject b = responseAtIndex.getJSONObject("body");
                                    if (b.has("bio")) {
                                        JSONObject r = b.getJSONObject("bio");
                                        // A new bio replaces the old one only when the body has
                                        // "bio"; errors in this entry are dropped without logging,
                                        // unlike indices 0 and 1.
                                        artistBio = new ArtistBio();
                                        artistBio.fromJsonV2(r, true);
                                    }
                                } catch (JSONException e) {
                                    // ignored
                                }
                                }
                            } else if (i == 3 && responseAtIndex.has("body")) {
                                try {
                                    JSONObject b = responseAtIndex.getJSONObject("body");
                                    if (b.has("ratings")) {
                                        JSONArray rs = b.getJSONArray("ratings");
                                        List<Rating> ratings = new ArrayList<>();
                                        for (int j = 0; j < rs.length(); j++) {
                                            JSONObject r = rs.getJSONObject(j);
                                            Rating rating = new Rating();
                                            rating.fromJsonV2(r);
                                            ratings.add(rating);
                                        }
                                        // Set only after all ratings parsed; an error partway
                                        // leaves the earlier ratings value.
                                        setRatings(ratings);
                                    }
                                } catch (JSONException e) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Reached when reading an entry or its status fails; fields filled from earlier
            // indices are kept.
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }
    }

    public List<AlbumInfo> getSimilarAlbums() {
        return similarAlbums;
    }

    public List<Rating> getRatings() {
        return ratings;
    }

    public List<AlbumInfo> getOtherReleases() {
        return otherReleases;
    }

    public ArtistBio getArtistBio() {
        return artistBio;
    }

    public void setArtistBio(ArtistBio artistBio) {
        this.artistBio = artistBio;
    }

    public String getRequestAlbumId() {
        return requestAlbumId;
    }

    public void setRequestAlbumId(String requestAlbumId) {
        this.requestAlbumId = requestAlbumId;
    }

    public String getRequestArtistId() {
        return requestArtistId;
    }

    public void setRequestArtistId(String requestArtistId) {
        this.requestArtistId = requestArtistId;
    }

    //<editor-fold desc="Parcelable boilerplate">
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.requestAlbumId);
        dest.writeString(this.requestArtistId);
        // writeTypedList accepts null lists, and createTypedArrayList gives null back for them, so
        // the "may be null" fields survive the parcel unchanged.
        dest.writeTypedList(this.similarAlbums);
        dest.writeTypedList(this.otherReleases);
        dest.writeTypedList(this.ratings);
        // The bio is written with its class name and read back with ArtistBio's class loader; it
        // must stay last in both methods.
        dest.writeParcelable(this.artistBio, flags);
    }

    public AlbumExtendInfo() {
    }

    protected AlbumExtendInfo(Parcel in) {
        // Reads the fields in the order writeToParcel writes them: both ids, the three lists, then
        // the bio.
        this.requestAlbumId = in.readString();
        this.requestArtistId = in.readString();
        this.similarAlbums = in.createTypedArrayList(AlbumInfo.CREATOR);
        this.otherReleases = in.createTypedArrayList(AlbumInfo.CREATOR);
        this.ratings = in.createTypedArrayList(Rating.CREATOR);
        this.artistBio = in.readParcelable(ArtistBio.class.getClassLoader());
    }

    public static final Parcelable.Creator<AlbumExtendInfo> CREATOR = new Parcelable.Creator<AlbumExtendInfo>() {
        @Override
        public AlbumExtendInfo createFromParcel(Parcel source) {
            return new AlbumExtendInfo(source);
        }

        @Override
        public AlbumExtendInfo[] newArray(int size) {
            return new AlbumExtendInfo[size];
        }
    };
    //</editor-fold>
}
