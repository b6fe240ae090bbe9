/*
 * Keeps a track list for a RecyclerView and tells its adapter about each change, so the
 * RecyclerView given at construction must already have an adapter. setTracks replaces and redraws
 * everything, and remove reports each removed row.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import no.rensavo.lib.model.Track;

public class TracksAdapterModel {

    private RecyclerView rvTracks;
    List<Track> tracks = Collections.synchronizedList(new ArrayList<>());


    public TracksAdapterModel(RecyclerView rv) {
        this.rvTracks = rv;

    }

    public TracksAdapterModel setTracks(List<Track> tracks, boolean keepTrackOrderAsIs) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        // Unless the order is kept as is, reverses the copy held here, not the caller's list. [A, B, C] is shown as C, B, A.
        if (!keepTrackOrderAsIs) Collections.reverse(this.tracks);
        rvTracks.getAdapter().notifyDataSetChanged();
        return this;
    }


    public int getTracksCount() {
        return tracks.size();
    }

    public Track getTrackByPosition(int pos) {
        return tracks.get(pos);
    }

    public List<Track> getTracks() {
        return tracks;
    }

    public void remove(Track item) {
        // Every equal track is removed. The index steps back after a removal, so the element now
        // in slot a is checked too. For [A, A, B] and item A, position 0 is reported twice,
        // leaving [B].
        for (int a = 0; a < tracks.size(); ++a) {
            if (tracks.get(a).equals(item)) {
                tracks.remove(a);
                rvTracks.getAdapter().notifyItemRemoved(a);
                --a;
            }
        }
    }

    /**
     * Sorts by artistTitle with String.compareTo, so the sort is case-sensitive and a null title
     * throws. It needs an instance of this model to be created.
     */
    public class TracksComparator implements Comparator<Track> {
        @Override
        public int compare(Track a, Track b) {
            return a.artistTitle.compareTo(b.artistTitle);
        }
    }
}
