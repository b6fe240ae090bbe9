/*
 * Wraps one PlaylistType for a RecyclerView whose header sits at position 0, with track i at
 * position i + 1. When the playlist is replaced, change, insert and remove notices are worked out
 * from the old and new track counts.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;

public class PlaylistAdapterModel {
   private PlaylistType playlistType;
   private RecyclerView rvPlaylist;

    public PlaylistAdapterModel(RecyclerView rv ,PlaylistInfo playlistInfo) {
        this.rvPlaylist = rv;
        // Starts with an empty track list, so counts are zero before the first setPlaylistType.
        playlistType = new PlaylistType();
        playlistType.setTracks(new ArrayList<>());
        playlistType.setPlaylistInfo(playlistInfo);


    }

    public void notifyTracks(){
        rvPlaylist.getAdapter().notifyItemRangeChanged(1, getTrackCount());
    }

    public void notifyHeader(){
        rvPlaylist.getAdapter().notifyItemChanged(0);
    }


    public PlaylistAdapterModel setPlaylistType(PlaylistType playlistType) {
        int oldCount = getTrackCount();
        this.playlistType = playlistType;
        int newCount = getTrackCount();
        RecyclerView.Adapter<?> adapter = rvPlaylist.getAdapter();
        // The header and the overlapping tracks are marked changed, and the difference is inserted
        // or removed after them. Going from 5 to 3 tracks marks positions 0 to 3 changed and
        // removes 2 rows from position 4. Going from 3 to 5 inserts 2 rows at position 4.
        adapter.notifyItemRangeChanged(0, Math.min(oldCount, newCount)+1);
        if (newCount > oldCount) {
            adapter.notifyItemRangeInserted(oldCount+1, newCount-oldCount);
        } else if (newCount < oldCount) {
            adapter.notifyItemRangeRemoved(newCount+1, oldCount-newCount);
        }
        return this;
    }

    public int getTrackCount() {
        return playlistType.size();
    }


    public List<Track> getTracks() {
        return playlistType.getTracks();
    }

    /**
     * pos indexes the track list, so adapter position p maps to p - 1.
     */
    public Track getTrackByPosition(int pos) {
        return (Track) playlistType.getTracks().get(pos);

    }

    public PlaylistType getPlaylistType() {
        return playlistType;
    }
}
