/*
 * Holds one artist's identity, cover URLs, favourite state, biography and optional lists of
 * popular releases and tracks. The object is filled by its constructors, by fromJsonV2 from an API
 * response, or from a Parcel. fromJsonV2 replaces the bio and sets each field only when its key is
 * present, handing release and track nodes to the AlbumInfo and Track parsers. Lists that were
 * never set stay null, and the getters hide that by returning a new empty list. Identity for list
 * diffing is the id compared without case, while equality and hashing use id and title together.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.utils.ListDiffCallback;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Artist implements ListDiffCallback.DiffComparable<Artist>, Parcelable {

    public String id;
    public String title;
    public String coverUrl;
    public String fallbackCoverUrl;
    /**
     * Boxed so that a null can pass through the Parcel by way of writeValue and readValue; new
     * objects start at false.
     */
    public Boolean isFavourite = false;
    public int favouritees_count;
    public ArtistBio bio;

    /**
     * Null until set or parsed; read these through the getters, which never return null.
     */
    private List<AlbumInfo> popularAlbums;
    private List<Track> popularTracks;

    /**
     * Create an empty Artist object
     */
    public Artist() {
        bio = new ArtistBio();
    }

    /**
     * Create an empty Artist object with id only
     */
    public Artist(String id) {
        this.id = id;
        this.bio = new ArtistBio();
    }

    /**
     * Create an Artist object with id, title and cover urls
     */
    public Artist(String id, String title, String coverUrl, String fallbackCoverUrl) {
        this.id = id;
        this.title = title;
        this.coverUrl = coverUrl;
        this.fallbackCoverUrl = fallbackCoverUrl;
        this.bio = new ArtistBio();
    }

    /**
     * Restore an Artist from a Parcel
     * @param in parcel written by writeToParcel
     */
    protected Artist(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them, because any change
        // in order shifts every later value.
        id = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        fallbackCoverUrl = in.readString();
        isFavourite = (Boolean)in.readValue(Boolean.class.getClassLoader());
        favouritees_count = in.readInt();
        bio = in.readParcelable(ArtistBio.class.getClassLoader());
        popularAlbums = in.createTypedArrayList(AlbumInfo.CREATOR);
        popularTracks = in.createTypedArrayList(Track.CREATOR);
    }

    @Override
    public String toString() {
        return id + ", " + title + ", " + coverUrl;
    }

    /**
     * When no list was set, the returned list is a fresh one that this object does not keep, so
     * items added to it are lost; use setPopularAlbums to store a list.
     */
    public List<AlbumInfo> getPopularAlbums() {
        if (popularAlbums == null) {
            return new ArrayList<>();
        }
        return popularAlbums;
    }

    public List<Track> getPopularTracks() {
        if (popularTracks == null) {
            return new ArrayList<>();
        }
        return popularTracks;
    }

    /**
     * Parsing Artist JSON object
     * @param json Artist information
     */

    public void fromJsonV2(JSONObject json, String imageQuality, String imageQualityFallBack, boolean isNew) {
        // isNew true means json is the artist node itself, while false means it is wrapped under
        // an "artist" key. Missing keys leave the current field values. A JSONException stops
        // parsing at that point, keeps what was already set, and logs the error together with the
        // whole input.
        try {

            JSONObject artistNode;
            if (isNew){
                artistNode = json;
            }else {
                artistNode = json.getJSONObject("artist");
            }

            // The bio is always replaced, so bio text parsed earlier into this object is dropped
            // even when this node carries none.
            bio = new ArtistBio();

            if (artistNode.has("id")) {
                this.id = artistNode.getString("id");
            }

            if (artistNode.has("name")) {
                this.title = artistNode.getString("name");
            }

            if (artistNode.has("source")) {
                this.bio.source = artistNode.getString("source");
            }

            if (artistNode.has("summary")) {
                this.bio.summary = artistNode.getString("summary");
            }

            if (artistNode.has("content")) {
                this.bio.content = artistNode.getString("content");
            }

            if (artistNode.has("favourite")) {
                this.isFavourite = artistNode.getBoolean("favourite");
            }

            if (artistNode.has("favouritees_count")) {
                this.favouritees_count = artistNode.getInt("favouritees_count");
            }

            if (artistNode.has("url")) {
                this.bio.url = artistNode.getString("url");
            }

            // Releases come in two shapes: an object whose "top" array holds albums, or a bare
            // array of albums. Any other type leaves popularAlbums as a new empty list. Albums are
            // parsed with imageQuality only.
            if (artistNode.has("releases")) {
                popularAlbums = new ArrayList<>();
                Object releaseObject = artistNode.get("releases");
                if (releaseObject instanceof JSONObject){
                    JSONObject release = (JSONObject) releaseObject;
                    if (release.has("top")) {
                        JSONArray albumListJson = release.getJSONArray("top");
                        for (int i = 0; i < albumListJson.length(); i++) {
                            JSONObject albumNode = albumListJson.getJSONObject(i);

                            AlbumInfo albumInfo = new AlbumInfo();
                            albumInfo.fromJsonV2(albumNode, imageQuality);

                            popularAlbums.add(albumInfo);
                        }
                    }
                }else if (releaseObject instanceof JSONArray){
                    JSONArray albumListJson = (JSONArray)releaseObject;
                    for (int i = 0; i < albumListJson.length(); i++) {
                        JSONObject albumNode = albumListJson.getJSONObject(i);

                        AlbumInfo albumInfo = new AlbumInfo();
                        albumInfo.fromJsonV2(albumNode, imageQuality);

                        popularAlbums.add(albumInfo);
                    }
                }

            }

            if (artistNode.has("tracks")) {

                // Replaces any earlier list. Tracks are read only from the "top" array of the
                // tracks object, and a "tracks" value that is not an object throws and ends
                // parsing.
                popularTracks = new ArrayList<>();

                JSONObject tracks = artistNode.getJSONObject("tracks");

                if (tracks.has("top")) {
                    JSONArray trackListJson = tracks.getJSONArray("top");
                    for (int i = 0; i < trackListJson.length(); i++) {
                        JSONObject trackNode = trackListJson.getJSONObject(i);

                        Track track = new Track();
                        track.fromJsonV2(trackNode, imageQuality, true);
                        popularTracks.add(track);
                    }
                }
            }

            // Each quality key is looked up separately. A node with only the fallback key sets
            // fallbackCoverUrl and leaves coverUrl as it was, and passing the same key for both
            // fills both fields with one URL.
            if (artistNode.has("image")) {

                JSONObject imageNode = artistNode.getJSONObject("image");

                if (imageNode.has(imageQuality)) {
                    this.coverUrl = imageNode.getString(imageQuality);
                }
                if (imageNode.has(imageQualityFallBack)) {
                    this.fallbackCoverUrl = imageNode.getString(imageQualityFallBack);
                }
            }

        } catch (JSONException e) {
            Logger.e(".v2api         ", "Artist.fromJsonV2  - JSON error", e);
            Logger.i(".v2api         ", "Artist.fromJsonV2  - JSON error Artist json " + json);
        }
    }

    public void setPopularAlbums(List<AlbumInfo> popularAlbums) {
        this.popularAlbums = popularAlbums;
    }

    public void setPopularTracks(List<Track> popularTracks) {
        this.popularTracks = popularTracks;
    }

    /**
     * Equal when id and title match, with null counting equal to null; cover, favourite, bio and
     * lists are ignored, and hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Artist artist = (Artist) o;

        if (id != null ? !id.equals(artist.id) : artist.id != null) return false;
        return title != null ? title.equals(artist.title) : artist.title == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

    /**
     * Same item when the ids match ignoring case, for example "Ab12" and "aB12"; a null id on
     * either side is never the same item.
     */
    @Override
    public boolean areItemsTheSame(Artist item) {
        return id != null && item != null && id.equalsIgnoreCase(item.id);
    }

    /**
     * Since equals checks only id and title, a change in cover or favourite state alone does not
     * count as changed contents.
     */
    @Override
    public boolean areContentsTheSame(Artist item) {
        return equals(item);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the Parcel layout that the Parcel constructor reads; null lists are
     * written as null and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(fallbackCoverUrl);
        dest.writeValue(isFavourite);
        dest.writeInt(favouritees_count);
        dest.writeParcelable(bio, flags);
        dest.writeTypedList(popularAlbums);
        dest.writeTypedList(popularTracks);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Artist> CREATOR = new Parcelable.Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };
}
