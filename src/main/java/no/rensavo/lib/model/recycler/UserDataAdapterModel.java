/*
 * Holds one user plus that user's albums, playlists, tracks and artists for a list where each
 * non-empty section takes a header row. Data arrives either all at once through setBatchData or by
 * parsing a batch JSON response in fromJsonV2, which appends rather than replaces. Setters return
 * this so calls can be chained, and none of them notifies any view.
 */
package no.rensavo.lib.model.recycler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.User;
import no.rensavo.lib.model.UserData;
import no.rensavo.lib.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataAdapterModel {
    private List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<>());
    private List<PlaylistInfo> playlists = Collections.synchronizedList(new ArrayList<>());
    private List<Track> tracks = Collections.synchronizedList(new ArrayList<>());
    private List<Artist> artists = Collections.synchronizedList(new ArrayList<>());

    private User user;


    public UserDataAdapterModel() {
    }

    /**
     * Replaces all four lists and leaves the user as it is.
     */
    public UserDataAdapterModel setBatchData(UserData searchData) {

        albums.clear();
        albums.addAll(searchData.getAlbums());
        playlists.clear();
        playlists.addAll(searchData.getPlaylists());
        tracks.clear();
        tracks.addAll(searchData.getTracks());
        artists.clear();
        artists.addAll(searchData.getArtists());
        return this;
    }

    public UserDataAdapterModel setUser(User user) {
        this.user = user;
        return this;
    }

    public int getCount() {


        // Starts at 1 for a row outside the sections, then adds one header per non-empty section.
        // For example, 2 albums, no playlists, 3 tracks and 1 artist give (1 + 3) + (2 + 0 + 3 +
        // 1) = 10.
        int count = 1;
        if (albums.size()>0)
            count++;
        if (playlists.size()>0)
            count++;
        if (tracks.size()>0)
            count++;
        if (artists.size()>0)
            count++;

        return count + albums.size() + playlists.size() + tracks.size() + artists.size();
    }

    public User getUser() {
        return user;
    }



    /**
     * Counts a header plus the items, or 0 when empty, so 2 albums give 3. The playlist, track and
     * artist counts follow the same rule.
     */
    public int getAlbumsCount() {
        return (albums.size() > 0?1:0) + albums.size();
    }

    /**
     * pos indexes the album list, not an adapter position.
     */
    public AlbumInfo getAlbumByPosition(int pos) {
        return albums.get(pos);
    }

    public List<AlbumInfo> getAlbums() {
        return albums;
    }


    public int getPlaylistsCount() {
        return (playlists.size() > 0?1:0) + playlists.size();
    }

    public PlaylistInfo getPlaylistByPosition(int pos) {
        return playlists.get(pos);
    }

    public List<PlaylistInfo> getPlaylists() {
        return playlists;
    }


    public int getTracksCount() {
        return (tracks.size() > 0?1:0) + tracks.size();
    }

    public Track getTrackByPosition(int pos) {
        return tracks.get(pos);
    }

    public List<Track> getTracks() {
        return tracks;
    }


    public int getArtistsCount() {
        return (artists.size()>0?1:0)+ artists.size();
    }

    public Artist getArtistByPosition(int pos) {
        return artists.get(pos);
    }

    public List<Artist> getArtists() {
        return artists;
    }



    /**
     * body is a batch of responses read by index: entry 0 carries playlists, 1 releases, 2 tracks
     * and 3 artists. Later entries are fetched and status-checked but add nothing. Items are
     * appended to what the lists already hold, so parsing the same body twice doubles them.
     */
    public void fromJsonV2(JSONArray body, String deviceLocale) {

        try {

            for (int i = 0; i < body.length(); ++i) {
                JSONObject obj = body.getJSONObject(i);
                // A status of 400 or above stops the whole parse. Sections from earlier entries
                // stay in place and later entries are skipped. A missing status throws and ends up
                // in the catch below.
                if (obj.getInt("status") >= 400) {
                    return;
                }

                // Playlists
                if (i == 0) {
                    // Each section is optional, so an entry with no body, or a body without the
                    // named array, adds nothing.
                    if (obj.has("body")) {
                        // obj is reused for the body and then for each array element. The outer
                        // loop fetches a fresh entry on each pass, so this reassignment doesn't
                        // carry over.
                        obj = obj.getJSONObject("body");
                        if (obj.has("playlists")) {
                            JSONArray arr = obj.getJSONArray("playlists");
                            for (int a = 0; a < arr.length(); ++a) {
                                obj = arr.getJSONObject(a);
                                PlaylistInfo item = new PlaylistInfo();
                                item.fromJsonV2(obj, deviceLocale);
                                playlists.add(item);
                            }
                        }
                    }
                }

                // Releases
                else if (i == 1) {
                    if (obj.has("body")) {
                        obj = obj.getJSONObject("body");
                        if (obj.has("releases")) {
                            JSONArray arr = obj.getJSONArray("releases");
                            for (int a = 0; a < arr.length(); ++a) {
                                obj = arr.getJSONObject(a);
                                AlbumInfo item = new AlbumInfo();
                                item.fromJsonV2(obj, deviceLocale);
                                albums.add(item);
                            }
                        }
                    }
                }

                // Tracks
                else if (i ==2) {
                    if (obj.has("body")) {
                        obj = obj.getJSONObject("body");
                        if (obj.has("tracks")) {
                            JSONArray arr = obj.getJSONArray("tracks");
                            for (int a = 0; a < arr.length(); ++a) {
                                obj = arr.getJSONObject(a);
                                Track item = new Track();
                                item.fromJsonV2(obj, deviceLocale, true);
                                tracks.add(item);
                            }
                        }
                    }
                }

                // Artists
                else if (i ==3) {
                    if (obj.has("body")) {
                        obj = obj.getJSONObject("body");
                        if (obj.has("artists")) {
                            JSONArray arr = obj.getJSONArray("artists");
                            for (int a = 0; a < arr.length(); ++a) {
                                obj = arr.getJSONObject(a);
                                Artist item = new Artist();
                                item.fromJsonV2(obj, deviceLocale, deviceLocale, true);
                                artists.add(item);
                            }
                        }
                    }
                }

            }

        } catch (JSONException e) {
            // Any JSON error ends the parse and is only logged, and items added before it stay in
            // the lists.
            Logger.e(".v2api         ", "PlaylistInfo.fromJsonV2  - JSON error", e);
        }

    }
}
