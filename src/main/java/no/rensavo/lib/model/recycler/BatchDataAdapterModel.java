/*
 * Backs a grid of albums, playlists and tracks taken from a BatchData. setBatchData copies and
 * sorts each list, keeps at most ten tracks, then redraws the view. The count methods add heading
 * and extra rows per section so adapter positions line up. In mode 1 the playlist section gains
 * one leading slot, which getPlaylistByPosition skips by shifting the position back by one.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.BatchData;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.Track;

public class BatchDataAdapterModel {

    private RecyclerView rvFavourites;
    List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<>());
    List<PlaylistInfo> playlists = Collections.synchronizedList(new ArrayList<>());
    List<Track> tracks = Collections.synchronizedList(new ArrayList<>());
    private int currentMode = 0;

    public BatchDataAdapterModel(RecyclerView rvFavourites, int mode) {
        this.rvFavourites = rvFavourites;
        this.currentMode = mode;
    }

    public BatchDataAdapterModel setBatchData(BatchData batchData) {
        this.albums.clear();
        this.albums.addAll(batchData.getReleases());
        Collections.sort(this.albums);
        this.playlists.clear();
        this.playlists.addAll(batchData.getPlaylists());
        Collections.sort(this.playlists);
        // Trims the caller's own BatchData track list, before sorting, down to its first ten
        // entries; 14 tracks leave indices 0 to 9.
        for (int i = batchData.getTracks().size() - 1; i >= 10; i--) {
            batchData.getTracks().remove(i);
        }
        this.tracks.clear();
        this.tracks.addAll(batchData.getTracks());
        Collections.sort(this.tracks);
        rvFavourites.getAdapter().notifyDataSetChanged();
        return this;
    }

    /**
     * One heading for each non-empty section, plus one more row when albums or playlists exceed 3
     * or tracks exceed 9. For example, 5 albums, 2 playlists and 10 tracks give 17 + 3 + 2 = 22.
     */
    public int getCount() {
        int asize = albums.size();
        int psize = playlists.size();
        int tsize = tracks.size();
        int fr = 0;
        if (albums.size() > 0) fr++;
        if (playlists.size() > 0) fr++;
        if (tracks.size() > 0) fr++;
        if (albums.size() > 3) fr++;
        if (playlists.size() > 3) fr++;
        if (tracks.size() > 9) fr++;
        return asize + psize + tsize + fr;
    }

    public int getAlbumsCount() {
        return albums.size();
    }

    public AlbumInfo getAlbumByPosition(int position) {
        return albums.get(position);
    }

    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    /**
     * Exactly 4 albums yields 6; otherwise the count plus a heading, or 0 when empty. So 3 give 4,
     * 4 give 6 and 5 give 6.
     */
    public int getAllViewAlbumCount() {
        if (getAlbumsCount() == 4) return 6;
        return getAlbumsCount() == 0 ? 0 : getAlbumsCount() + 1;
    }

    public int getAllViewPlaylistCount() {
        if (getPlaylistsCount() == 4) return 6;
        return getPlaylistsCount() == 0 ? 0 : getPlaylistsCount() + 1;
    }

    public int getPlaylistsCount() {
        // Mode 1 adds one slot unless there are exactly 4 playlists; 2 playlists in mode 1 give 3.
        return currentMode == 1 && playlists.size() != 4 ? playlists.size() + 1 : playlists.size();
    }

    public void notifyTracks() {
        // Track rows start after the album and playlist sections and one track heading.
        if (rvFavourites.getAdapter() != null && getTracksCount() > 0) rvFavourites.getAdapter().notifyItemRangeChanged(getAllViewAlbumCount()+getAllViewPlaylistCount()+1, getTracksCount());
    }

    public PlaylistInfo getPlaylistByPosition(int position) {
        return playlists.get(currentMode == 1 ? position - 1 : position);
    }

    public List<PlaylistInfo> getPlaylists() {
        return playlists;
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

    public void remove(AlbumInfo item) {
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).equals(item)) {
                albums.remove(i);
                // Each removal redraws the whole list rather than a single position.
                rvFavourites.getAdapter().notifyDataSetChanged();
                i--;
            }
        }
    }

    public int getCurrentMode(){
        return currentMode;
    }

    /**
     * Adapter types 1 and 2 span one column and all others span 2.
     */
    public int getSpanSizeByType(int adapterType){
        if(adapterType==1 || adapterType==2) return 1; else return 2;
    }

}
