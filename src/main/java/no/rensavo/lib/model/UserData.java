/*
 * Collects one user's library of playlists, albums, tracks and artists, parsed from a JSON array
 * of batched responses where each entry's position decides what it holds. The getters expose the
 * four lists directly, so callers add to and read the same instances that fromJsonV2 fills. The
 * user is set separately through the chaining setter, and the whole bundle can travel in a Parcel.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserData implements Parcelable {
    private User user;

    /**
     * Each list is wrapped by Collections.synchronizedList, so single calls like add are locked,
     * but iterating still needs the caller to hold the list's lock.
     */
    private List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<AlbumInfo>());
    private List<PlaylistInfo> playlists = Collections.synchronizedList(new ArrayList<PlaylistInfo>());
    private List<Track> tracks = Collections.synchronizedList(new ArrayList<Track>());
    private List<Artist> artists = Collections.synchronizedList(new ArrayList<Artist>());

    public UserData() {
    }

    /**
     * Returns this so creation and user assignment can be chained.
     */
    public UserData setUser(User user) {
        this.user = user;
        return this;
    }

    public User getUser() {
        return user;
    }

    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    public List<PlaylistInfo> getPlaylists() {
        return playlists;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    /**
     * Expects entries in a fixed order: index 0 playlists, 1 releases stored as albums, 2 tracks,
     * 3 artists. Entries past index 3 are read but ignored. Results are appended, so calling twice
     * duplicates items.
     */
    public void fromJsonV2(JSONArray objects, String localCountryCode) {
        try {
            for (int position = 0; position < objects.length(); ++position) {
                JSONObject jsonObject = objects.getJSONObject(position);
                // A status of 400 or higher stops the whole loop, not just this entry: with
                // statuses 200, 404, 200 only playlists are filled. A missing status throws and
                // ends parsing through the catch.
                int status = jsonObject.getInt("status");

                if (status >= 400)
                    break;

                // A missing body or list key leaves that category empty without an error.
                if (position == 0) {
                    // Playlists
                    if (jsonObject.has("body")) {
                        JSONObject body = jsonObject.getJSONObject("body");
                        if (body.has("playlists")) {
                            JSONArray jsonPlaylists = body.getJSONArray("playlists");
                            for (int i = 0; i < jsonPlaylists.length(); ++i) {
                                JSONObject jsonPlaylist = jsonPlaylists.getJSONObject(i);
                                PlaylistInfo playlistInfo = new PlaylistInfo();
                                playlistInfo.fromJsonV2(jsonPlaylist, localCountryCode);
                                playlists.add(playlistInfo);
                            }
                        }
                    }
                } else if (position == 1) {
                    // Albums
                    if (jsonObject.has("body")) {
                        JSONObject body = jsonObject.getJSONObject("body");
                        if (body.has("releases")) {
                            JSONArray jsonAlbums = body.getJSONArray("releases");
                            for (int i = 0; i < jsonAlbums.length(); ++i) {
                                JSONObject jsonAlbum = jsonAlbums.getJSONObject(i);
                                AlbumInfo albumInfo = new AlbumInfo();
                                albumInfo.fromJsonV2(jsonAlbum, localCountryCode);
                                albums.add(albumInfo);
                            }
                        }
                    }
                } else if (position == 2) {
                    // Tracks
                    if (jsonObject.has("body")) {
                        JSONObject body = jsonObject.getJSONObject("body");
                        if (body.has("tracks")) {
                            JSONArray jsonTracks = body.getJSONArray("tracks");
                            for (int i = 0; i < jsonTracks.length(); ++i) {
                                JSONObject jsonTrack = jsonTracks.getJSONObject(i);
                                Track track = new Track();
                                track.fromJsonV2(jsonTrack, localCountryCode, true);
                                tracks.add(track);
                            }
                        }
                    }
                } else if (position == 3) {
                    // Artists
                    if (jsonObject.has("body")) {
                        JSONObject body = jsonObject.getJSONObject("body");
                        if (body.has("artists")) {
                            JSONArray jsonArtists = body.getJSONArray("artists");
                            for (int i = 0; i < jsonArtists.length(); ++i) {
                                JSONObject jsonArtist = jsonArtists.getJSONObject(i);
                                Artist artist = new Artist();
                                artist.fromJsonV2(jsonArtist, localCountryCode, localCountryCode, true);
                                artists.add(artist);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Any malformed element aborts the rest of the parse, keeping the items already added
            // to the lists.
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes user, albums, playlists, tracks, artists in that order; the Parcel constructor must
     * read in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeTypedList(this.albums);
        dest.writeTypedList(this.playlists);
        dest.writeTypedList(this.tracks);
        dest.writeTypedList(this.artists);
    }

    /**
     * The lists rebuilt here are the ArrayLists that createTypedArrayList returns, replacing the
     * synchronized wrappers set by the field initializers.
     */
    protected UserData(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.albums = in.createTypedArrayList(AlbumInfo.CREATOR);
        this.playlists = in.createTypedArrayList(PlaylistInfo.CREATOR);
        this.tracks = in.createTypedArrayList(Track.CREATOR);
        this.artists = in.createTypedArrayList(Artist.CREATOR);
    }

    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel source) {
            return new UserData(source);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };
}
