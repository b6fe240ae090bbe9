/*
 * Holds search results in five synchronized lists for one RecyclerView, where each non-empty
 * section takes a header row before its items. setData and the per-list setters replace content
 * without notifying. clear and the two position-aware methods notify the RecyclerView given to
 * setRvContent. Those positions are worked out with the artists section first and the albums
 * section right after it.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.Banner;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.SearchData;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.User;

public class SearchAdapterModel {
    List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<>());
    List<PlaylistInfo> playlists = Collections.synchronizedList(new ArrayList<>());
    List<Track> tracks = Collections.synchronizedList(new ArrayList<>());
    List<Artist> artists = Collections.synchronizedList(new ArrayList<>());
    List<User> users = Collections.synchronizedList(new ArrayList<>());

    private RecyclerView rvContent;
    private String query = "";

    public SearchAdapterModel() {
    }

    public void setRvContent(RecyclerView rvContent) {
        this.rvContent = rvContent;
    }

    /**
     * Replaces all five lists from one SearchData, and the caller must then notify the adapter.
     */
    public void setData(SearchData searchData) {

        users.clear();
        users.addAll(searchData.getUsers());
        albums.clear();
        albums.addAll(searchData.getAlbums());
        playlists.clear();
        playlists.addAll(searchData.getPlaylists());
        tracks.clear();
        tracks.addAll(searchData.getTracks());
        artists.clear();
        artists.addAll(searchData.getArtists());

    }

    public void clear() {

        users.clear();
        albums.clear();
        playlists.clear();
        tracks.clear();
        artists.clear();

        // clear may run before a RecyclerView is attached, and in that case no notice is sent.
        if (rvContent != null) {
            rvContent.getAdapter().notifyDataSetChanged();

        }
    }

    public void setUsers(List<User> users) {
        this.users.clear();
        this.users.addAll(users);
    }

    /**
     * Appends without clearing, so repeated calls keep growing the user list.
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

    public int getCount() {
        int count = 0;

        if (albums.size() > 0) {
            count++;
        }
        if (playlists.size() > 0) {
            count++;
        }
        if (tracks.size() > 0) {
            count++;
        }
        if (artists.size() > 0) {
            count++;
        }
        if (users.size() > 0) {
            count++;
        }

        // One header per non-empty section plus its items, one row per artist as SearchAdapter
        // lays them out. For example, 2 albums, 0 playlists, 3 tracks, 2 artists and 1 user give
        // 4 + 2 + 3 + 2 + 1 = 12.
        return count + albums.size() + playlists.size() + tracks.size() + artists.size() + users.size();
    }

    public void notifyArtistChangedById(String id, boolean isFavourite) {
        // pos starts past the artist header and goes up by one for each artist passed over, so the
        // artist at index k is redrawn at position k + 1. The id match ignores case, only the
        // first match is updated, and an unknown id changes nothing.
        int pos = 0;
        if (artists.size() > 0) {
            ++pos;
            for (Artist artist : artists) {
                if (artist.id.equalsIgnoreCase(id)) {
                    artist.isFavourite = isFavourite;
                    rvContent.getAdapter().notifyItemChanged(pos);
                    break;
                } else
                    ++pos;
            }
        }
    }


    /**
     * Counts a header plus the items, or 0 when empty, so 3 albums give 4. The other section
     * counts below follow the same rule.
     */
    public int getAlbumsCount() {
        return (albums.size() > 0 ? 1 : 0) + albums.size();
    }

    public AlbumInfo getAlbumByPosition(int pos) {
        return albums.get(pos);
    }

    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    public int getArtistsCount() {
        return (artists.size() > 0 ? 1 : 0) + artists.size();
    }

    public Artist getArtistByPosition(int pos) {
        return artists.get(pos);
    }

    public List<Artist> getArtists() {
        return artists;
    }

    /**
     * Builds a new list of new Banner objects, each pointing back at its Artist through link.data.
     * Editing the returned list leaves the artist list as it is.
     */
    public List<Banner> getArtistsAsBanners() {
        List<Banner> ba = new ArrayList<>(artists.size());
        for (Artist artist : artists) {
            Banner b = new Banner();
            b.link.data = artist;
            b.title = artist.title;
            b.coverUrl = artist.coverUrl;
            ba.add(b);
        }
        return ba;
    }


    public int getPlaylistsCount() {
        return (playlists.size() > 0 ? 1 : 0) + playlists.size();
    }

    public PlaylistInfo getPlaylistByPosition(int pos) {
        return playlists.get(pos);
    }

    public List<PlaylistInfo> getPlaylists() {
        return playlists;
    }

    public int getTracksCount() {
        return (tracks.size() > 0 ? 1 : 0) + tracks.size();
    }

    public Track getTrackByPosition(int pos) {
        return tracks.get(pos);
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public int getUsersCount() {
        return (users.size() > 0 ? 1 : 0) + users.size();
    }

    public User getUserByPosition(int pos) {
        return users.get(pos);
    }

    public List<User> getUsers() {
        return users;
    }

    /**
     * The index passed to notifyItemRemoved is the adapter position, after the artists section and
     * the albums header (SearchAdapter.getItemViewType order: artists, albums, tracks, users, playlists).
     */
    public void remove(AlbumInfo item) {
        // With 2 artists the artist section takes 3 rows, so the album header sits at 3 and album
        // a sits at 4 + a. With no artists the album header sits at 0.
        int offset = getArtistsCount() + 1;
        for (int a = 0; a < albums.size(); ++a) {
            if (albums.get(a).equals(item)) {
                albums.remove(a);
                rvContent.getAdapter().notifyItemRemoved(offset + a);
                // Once the last album is gone, its header row is reported removed as well.
                if (albums.isEmpty())
                    rvContent.getAdapter().notifyItemRemoved(offset - 1);
                // Steps back so the album that moved into slot a is checked too, which means every
                // equal album is removed.
                --a;
            }
        }
    }


    /**
     * The query is only stored, and setting it triggers no redraw.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Every position spans one column, whatever position is.
     */
    public int getSpanSizeByType(int position) {
        return 1;
    }
}
