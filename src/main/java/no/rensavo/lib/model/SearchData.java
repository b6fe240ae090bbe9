/*
 * Collects one search's results as five typed lists (albums, playlists, tracks, artists, users)
 * plus the query text, for list adapters and Parcel transfer. Setters replace a list's contents in
 * place rather than swapping the list object, so references handed out by the getters stay
 * attached to live data. The count methods add one position to each non-empty list, and the
 * by-position getters index the raw lists directly.
 */
package no.rensavo.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchData implements Parcelable {

    /**
     * Each list is a synchronized wrapper when built by the no-arg constructor. The Parcel
     * constructor replaces the lists with the lists returned by createTypedArrayList.
     */
    List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<>());
    List<PlaylistInfo> playlists = Collections.synchronizedList(new ArrayList<>());
    List<Track> tracks = Collections.synchronizedList(new ArrayList<>());
    List<Artist> artists = Collections.synchronizedList(new ArrayList<>());
    List<User> users = Collections.synchronizedList(new ArrayList<>());
    private String query = "";

    public SearchData() {
    }

    /**
     * Copies all five lists from the other instance but leaves the query unchanged. Each list is
     * cleared before it is refilled.
     */
    public void setData(SearchData searchData) {
        users.clear();
        users.addAll(searchData.users);
        albums.clear();
        albums.addAll(searchData.albums);
        playlists.clear();
        playlists.addAll(searchData.playlists);
        tracks.clear();
        tracks.addAll(searchData.tracks);
        artists.clear();
        artists.addAll(searchData.artists);
    }

    /**
     * Empties every list but keeps the query.
     */
    public void clear() {
        users.clear();
        albums.clear();
        playlists.clear();
        tracks.clear();
        artists.clear();
    }

    public void setUsers(List<User> users) {
        this.users.clear();
        this.users.addAll(users);
    }

    /**
     * Appends without clearing, so users already held stay and duplicates are kept.
     */
    public void addUsers(List<User> users) {
        this.users.addAll(users);
    }

    public void setAlbums(List<AlbumInfo> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
    }

    public void setPlaylists(List<PlaylistInfo> playlists) {
        this.playlists.clear();
        this.playlists.addAll(playlists);
    }

    public void setArtists(List<Artist> artists) {
        this.artists.clear();
        this.artists.addAll(artists);
    }

    public void setTracks(List<Track> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
    }

    /**
     * Returns 1 for every viewType.
     */
    public int getSpanSizeByType(int viewType) {
        return 1;
    }

    /**
     * Adds one extra position when the list is non-empty, e.g. 3 albums give 4 and 0 albums give
     * 0; the same rule holds for the other count methods.
     */
    public int getAlbumsCount() {
        return albums.size() + (albums.size() > 0 ? 1 : 0);
    }

    /**
     * The position is a raw index into albums and is not shifted by the extra count slot; an
     * out-of-range value throws IndexOutOfBoundsException.
     */
    public AlbumInfo getAlbumByPosition(int position) {
        return albums.get(position);
    }

    /**
     * Returns the live list rather than a copy, so caller changes affect this object.
     */
    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    public int getArtistsCount() {
        return artists.size() + (artists.size() > 0 ? 1 : 0);
    }

    public Artist getArtistByPosition(int position) {
        return artists.get(position);
    }

    public List<Artist> getArtists() {
        return artists;
    }

    /**
     * Builds a new Banner per artist in list order, storing the Artist itself as the link data
     * plus its title and cover URL. The assignment to link.data requires a new Banner's link to be
     * non-null.
     */
    public List<Banner> getArtistsAsBanners() {
        List<Banner> artistBanners = new ArrayList<>(artists.size());
        for (Artist artist : artists) {
            Banner artistBanner = new Banner();
            artistBanner.link.data = artist;
            artistBanner.title = artist.title;
            artistBanner.coverUrl = artist.coverUrl;
            artistBanners.add(artistBanner);
        }
        return artistBanners;
    }

    public int getPlaylistsCount() {
        return playlists.size() + (playlists.size() > 0 ? 1 : 0);
    }

    public PlaylistInfo getPlaylistByPosition(int position) {
        return playlists.get(position);
    }

    public List<PlaylistInfo> getPlaylists() {
        return playlists;
    }

    public int getTracksCount() {
        return tracks.size() + (tracks.size() > 0 ? 1 : 0);
    }

    public Track getTrackByPosition(int position) {
        return tracks.get(position);
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public int getUsersCount() {
        return users.size() + (users.size() > 0 ? 1 : 0);
    }

    public User getUserByPosition(int position) {
        return users.get(position);
    }

    public List<User> getUsers() {
        return users;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is albums, playlists, tracks, artists, users, then query, and the Parcel
        // constructor must read in exactly this order.
        dest.writeTypedList(this.albums);
        dest.writeTypedList(this.playlists);
        dest.writeTypedList(this.tracks);
        dest.writeTypedList(this.artists);
        dest.writeTypedList(this.users);
        dest.writeString(this.query);
    }

    protected SearchData(Parcel in) {
        this.albums = in.createTypedArrayList(AlbumInfo.CREATOR);
        this.playlists = in.createTypedArrayList(PlaylistInfo.CREATOR);
        this.tracks = in.createTypedArrayList(Track.CREATOR);
        this.artists = in.createTypedArrayList(Artist.CREATOR);
        this.users = in.createTypedArrayList(User.CREATOR);
        this.query = in.readString();
    }

    public static final Parcelable.Creator<SearchData> CREATOR = new Parcelable.Creator<SearchData>() {
        @Override
        public SearchData createFromParcel(Parcel source) {
            return new SearchData(source);
        }

        @Override
        public SearchData[] newArray(int size) {
            return new SearchData[size];
        }
    };
}
