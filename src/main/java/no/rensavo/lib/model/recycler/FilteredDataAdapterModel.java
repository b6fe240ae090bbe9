/*
 * Keeps full lists of albums, playlists, tracks and artists beside filtered copies, the Fl lists,
 * which are what the adapter reads. The setters fill both copies from the same input.
 * setFilterText rebuilds only the filtered list of the current mode and redraws. Removal deletes
 * from both copies but notifies the view only at filtered-list positions, since that is what is on
 * screen. The mode fixed in the constructor decides which list getCount and filtering use.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import co.gpmusic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.utils.ValidationUtils;

public class FilteredDataAdapterModel {

    /**
     * Mode values passed to the constructor and compared in setFilterText and getCount.
     */
    public static final int MODE_PLAYLIST = 0;
    public static final int MODE_ALBUM = 1;
    public static final int MODE_TRACK = 2;
    public static final int MODE_ARTIST = 3;

    private RecyclerView rvContent;
    List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<>());
    List<PlaylistInfo> playlists = Collections.synchronizedList(new ArrayList<>());
    List<Track> tracks = Collections.synchronizedList(new ArrayList<>());
    List<Artist> artists = Collections.synchronizedList(new ArrayList<>());
    List<AlbumInfo> albumsFl = Collections.synchronizedList(new ArrayList<>());
    List<PlaylistInfo> playlistsFl = Collections.synchronizedList(new ArrayList<>());
    List<Track> tracksFl = Collections.synchronizedList(new ArrayList<>());
    List<Artist> artistsFl = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only in the constructor, so an instance filters a single kind of item for its whole
     * life.
     */
    private int currentMode = MODE_PLAYLIST;

    public FilteredDataAdapterModel(RecyclerView rvContent, int mode) {
        this.rvContent = rvContent;
        this.currentMode = mode;
    }

    /**
     * The setters copy their input and do not notify the adapter, so the view is not refreshed
     * here.
     */
    public void setAlbums(List<AlbumInfo> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        this.albumsFl.clear();
        this.albumsFl.addAll(albums);
    }

    public void setPlaylists(List<PlaylistInfo> playlists) {
        // A "create new playlist" entry with id "-1" goes first in both lists, so it tops the
        // unfiltered view; while filtering it stays only if its localized title contains the text.
        PlaylistInfo newPlaylist = new PlaylistInfo();
        newPlaylist.id = "-1";
        newPlaylist.title = rvContent.getContext().getResources().getString(R.string.create_new_playlist);
        this.playlists.clear();
        this.playlists.add(newPlaylist);
        this.playlists.addAll(playlists);
        this.playlistsFl.clear();
        this.playlistsFl.add(newPlaylist);
        this.playlistsFl.addAll(playlists);
    }

    public void setTracks(List<Track> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        this.tracksFl.clear();
        this.tracksFl.addAll(tracks);
    }

    public void setArtists(List<Artist> artists) {
        this.artists.clear();
        this.artists.addAll(artists);
        this.artistsFl.clear();
        this.artistsFl.addAll(artists);
    }

    /**
     * Keeps items whose title contains the text, ignoring case, so "rock" keeps "Hard Rock Hits".
     * When ValidationUtils.present rejects the text, the full list is restored. A mode outside the
     * four constants changes nothing and does not redraw.
     */
    public void setFilterText(String argFilter) {

        if (currentMode == MODE_ALBUM) {
            albumsFl.clear();
            if (ValidationUtils.present(argFilter)) {
                List<AlbumInfo> filteredList = new ArrayList<>();
                for(AlbumInfo info : albums){
                    // toLowerCase with no locale argument uses the device's default locale for
                    // both sides of the match.
                    if(info.title.toLowerCase().contains(argFilter.toLowerCase())) filteredList.add(info);
                }
                albumsFl.addAll(filteredList);
            } else {
                albumsFl.addAll(albums);
            }
            rvContent.getAdapter().notifyDataSetChanged();
        } else if (currentMode == MODE_PLAYLIST) {
            playlistsFl.clear();
            if (ValidationUtils.present(argFilter)) {
                List<PlaylistInfo> filteredList = new ArrayList<>();
                for(PlaylistInfo info : playlists){
                    if(info.title.toLowerCase().contains(argFilter.toLowerCase())) filteredList.add(info);
                }
                playlistsFl.addAll(filteredList);
            } else {
                playlistsFl.addAll(playlists);
            }
            rvContent.getAdapter().notifyDataSetChanged();
        } else if (currentMode == MODE_ARTIST) {
            artistsFl.clear();
            if (ValidationUtils.present(argFilter)) {
                List<Artist> filteredList = new ArrayList<>();
                for(Artist info : artists){
                    if(info.title.toLowerCase().contains(argFilter.toLowerCase())) filteredList.add(info);
                }
                artistsFl.addAll(filteredList);
            } else {
                artistsFl.addAll(artists);
            }
            rvContent.getAdapter().notifyDataSetChanged();
        } else if (currentMode == MODE_TRACK) {
            tracksFl.clear();
            if (ValidationUtils.present(argFilter)) {
                List<Track> filteredList = new ArrayList<>();
                for(Track info : tracks){
                    if(info.title.toLowerCase().contains(argFilter.toLowerCase())) filteredList.add(info);
                }
                tracksFl.addAll(filteredList);
            } else {
                tracksFl.addAll(tracks);
            }
            rvContent.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns the size of the current mode's filtered list, or 0 for a mode outside the four
     * constants.
     */
    public int getCount() {
        if (currentMode == MODE_ALBUM) {
            return albumsFl.size();
        } else if (currentMode == MODE_PLAYLIST) {
            return playlistsFl.size();
        } else if (currentMode == MODE_TRACK) {
            return tracksFl.size();
        } else if (currentMode == MODE_ARTIST) {
            return artistsFl.size();
        }
        return 0;
    }

    public int getAlbumsCount() {
        return albumsFl.size();
    }

    public AlbumInfo getAlbumByPosition(int position) {
        return albumsFl.get(position);
    }

    public List<AlbumInfo> getAlbums() {
        return albumsFl;
    }

    public int getArtistsCount() {
        return artistsFl.size();
    }

    public Artist getArtistByPosition(int position) {
        return artistsFl.get(position);
    }

    public List<Artist> getArtists() {
        return artistsFl;
    }

    public int getPlaylistsCount() {
        return playlistsFl.size();
    }

    public PlaylistInfo getPlaylistByPosition(int position) {
        return playlistsFl.get(position);
    }

    public List<PlaylistInfo> getPlaylists() {
        return playlistsFl;
    }

    public int getTracksCount() {
        return tracksFl.size();
    }

    public Track getTrackByPosition(int position) {
        return tracksFl.get(position);
    }

    public List<Track> getTracks() {
        return tracksFl;
    }

    /**
     * The filtered list goes first, with each position reported, because the view shows it. The
     * full list is cleaned after it so a later filter change cannot bring the item back.
     */
    public void remove(AlbumInfo item) {
        for (int i = 0; i < albumsFl.size(); i++) {
            if (albumsFl.get(i).equals(item)) {
                albumsFl.remove(i);
                rvContent.getAdapter().notifyItemRemoved(i);
                i--;
            }
        }
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).equals(item)) {
                albums.remove(i);
                i--;
            }
        }
    }

    public void remove(Track item) {
        for (int i = 0; i < tracksFl.size(); i++) {
            if (tracksFl.get(i).equals(item)) {
                tracksFl.remove(i);
                rvContent.getAdapter().notifyItemRemoved(i);
                i--;
            }
        }
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).equals(item)) {
                tracks.remove(i);
                i--;
            }
        }
    }

    public void remove(PlaylistInfo item) {
        for (int i = 0; i < playlistsFl.size(); i++) {
            if (playlistsFl.get(i).equals(item)) {
                playlistsFl.remove(i);
                rvContent.getAdapter().notifyItemRemoved(i);
                i--;
            }
        }
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).equals(item)) {
                playlists.remove(i);
                i--;
            }
        }
    }

    public void remove(Artist item) {
        for (int i = 0; i < artistsFl.size(); i++) {
            if (artistsFl.get(i).equals(item)) {
                artistsFl.remove(i);
                rvContent.getAdapter().notifyItemRemoved(i);
                i--;
            }
        }
        for (int i = 0; i < artists.size(); i++) {
            if (artists.get(i).equals(item)) {
                artists.remove(i);
                i--;
            }
        }
    }

    public int getCurrentMode(){
        return currentMode;
    }

    /**
     * Every adapter type spans a single column.
     */
    public int getSpanSizeByType(int adapterType){
        return 1;
    }

}
