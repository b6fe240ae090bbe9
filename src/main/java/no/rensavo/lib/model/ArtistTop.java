/*
 * Collects an artist page from one batch response: the artist, its biography, albums, videos and
 * tracks. fromJsonV2 walks the batch array and decides what to parse by each element's position,
 * not by its content. It adds items to the lists this object already holds. setBatchData instead
 * takes over another instance's artist and list objects. The position getters read straight from
 * these lists.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistTop implements Parcelable {

    /**
     * Set to a non-null Artist by the no-argument constructor and by setBatchData; fromJsonV2
     * parses into it without a null check.
     */
    Artist artist;
    /**
     * Synchronized for instances built by the no-argument constructor; the setters and the Parcel
     * constructor store whatever list they are given.
     */
    private List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<>());
    private List<AlbumInfo> videos =  Collections.synchronizedList(new ArrayList<>());
    List<Track> tracks =  Collections.synchronizedList(new ArrayList<>());

    public ArtistTop() {

        artist = new Artist();
    }

    protected ArtistTop(Parcel in) {
        artist = in.readParcelable(Artist.class.getClassLoader());
        albums = in.createTypedArrayList(AlbumInfo.CREATOR);
        videos = in.createTypedArrayList(AlbumInfo.CREATOR);
        tracks = in.createTypedArrayList(Track.CREATOR);
    }

    /**
     * Takes over other's list objects themselves, not copies, so later additions through either
     * instance show up in both. A null artist is replaced with an empty one.
     */
    public void setBatchData(ArtistTop other) {

        artist = other.getArtist();
        if (artist == null) {
            artist = new Artist();
        }

        albums = other.getAlbums();
        videos = other.getVideos();
        tracks = other.getTracks();
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public void setAlbums(List<AlbumInfo> albums) {
        this.albums = albums;
    }

    public void setVideos(List<AlbumInfo> videos) {
        this.videos = videos;
    }

    public void setTracks(List<Track> tracks) {
        this.tracks = tracks;
    }


    public Artist getArtist() {
        return artist;
    }

    public int getAlbumsCount() {
        return albums.size();
    }

    public int getVideosCount() {
        return videos.size();
    }

    /**
     * Throws IndexOutOfBoundsException when position is outside 0 to getAlbumsCount() minus one.
     */
    public AlbumInfo getAlbumByPosition(int position) {
        return albums.get(position);
    }

    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    public List<AlbumInfo> getVideos() {
        return videos;
    }

    public int getTracksCount() {
        return tracks.size();
    }

    public Track getTrackByPosition(int position) {
        return tracks.get(position);
    }

    public List<Track> getTracks() {
        return tracks;
    }

    // Batch response: 0 = artist, 1 = bio, 2 = albums, 3 = videos, 4 = tracks
    public void fromJsonV2(JSONArray json, String albumImageQuality, String artistImageQuality) {

        // Each element needs an int "status", and 400 or higher skips the element; for example,
        // status 404 at index 2 leaves albums unchanged. Items are appended without clearing, so
        // parsing twice duplicates albums, videos and tracks. A JSONException skips only the rest
        // of that element, and elements past index 4 are ignored.
        for (int i = 0; i < json.length(); i++) {
            try {
                JSONObject jsonObject = json.getJSONObject(i);
                int status = jsonObject.getInt("status");

                if (status < 400) {
                    if (i == 0) {
                        if (jsonObject.has("body")) {
                            jsonObject = jsonObject.getJSONObject("body");
                            if (jsonObject.has("artist")) {
                                jsonObject = jsonObject.getJSONObject("artist");
                                // Artist.fromJsonV2 replaces the bio, so this must run before
                                // index 1 fills it; the array order keeps that sequence.
                                artist.fromJsonV2(jsonObject, artistImageQuality,artistImageQuality, true);
                            }
                        }
                    } else if (i == 1) {
                        if (jsonObject.has("body")) {
                            jsonObject = jsonObject.getJSONObject("body");
                            if (jsonObject.has("bio")) {
                                jsonObject = jsonObject.getJSONObject("bio");
                                artist.bio.fromJsonV2(jsonObject, true);
                            }
                        }

                    } else if (i == 2) {
                        if (jsonObject.has("body")) {
                            jsonObject = jsonObject.getJSONObject("body");
                            if (jsonObject.has("releases")) {
                                JSONArray releases = jsonObject.getJSONArray("releases");
                                for (int j = 0; j < releases.length(); j++) {
                                    JSONObject albumJson = releases.getJSONObject(j);
                                    AlbumInfo album = new AlbumInfo();
                                    album.fromJsonV2(albumJson, albumImageQuality);
                                    albums.add(album);
                                }
                            }
                        }
                    } else if (i == 3) {
                        if (jsonObject.has("body")) {
                            jsonObject = jsonObject.getJSONObject("body");
                            if (jsonObject.has("releases")) {
                                JSONArray releases = jsonObject.getJSONArray("releases");
                                for (int j = 0; j < releases.length(); j++) {
                                    JSONObject albumJson = releases.getJSONObject(j);
                                    AlbumInfo album = new AlbumInfo();
                                    album.fromJsonV2(albumJson, albumImageQuality);
                                    videos.add(album);
                                }
                            }
                        }
                    } else if (i == 4) {
                        if (jsonObject.has("body")) {
                            jsonObject = jsonObject.getJSONObject("body");
                            if (jsonObject.has("tracks")) {
                                JSONArray releases = jsonObject.getJSONArray("tracks");
                                for (int j = 0; j < releases.length(); j++) {
                                    JSONObject trackJson = releases.getJSONObject(j);
                                    Track track = new Track();
                                    // Tracks use the album image quality; artistImageQuality
                                    // applies only to the artist's cover.
                                    track.fromJsonV2(trackJson, albumImageQuality, true);
                                    tracks.add(track);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException ignored) {

            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The layout is artist, albums, videos, tracks, and it must match the read order of the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(artist, flags);
        dest.writeTypedList(albums);
        dest.writeTypedList(videos);
        dest.writeTypedList(tracks);
    }

    public static final Creator<ArtistTop> CREATOR = new Creator<ArtistTop>() {
        @Override
        public ArtistTop createFromParcel(Parcel in) {
            return new ArtistTop(in);
        }

        @Override
        public ArtistTop[] newArray(int size) {
            return new ArtistTop[size];
        }
    };
}
