/*
 * Keeps a track list for a RecyclerView, plus a fixed menu of six entries built at construction
 * from string and drawable resources. setTracks redraws the whole list, while remove reports each
 * removed row. The RecyclerView passed in must already have an adapter when either of these runs.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import co.gpmusic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import no.rensavo.lib.model.MyMusicItem;
import no.rensavo.lib.model.Track;

public class MyMusicAdapterModel {

    private RecyclerView rvTracks;
    List<Track> tracks = Collections.synchronizedList(new ArrayList<>());
    List<MyMusicItem> listItems = Collections.synchronizedList(new ArrayList<>());


    public MyMusicAdapterModel(RecyclerView rv) {
        this.rvTracks = rv;

        // Labels are resolved through the RecyclerView's context, and the entries keep the order
        // in which they are added here.
        listItems.add(new MyMusicItem(rvTracks.getContext().getResources().getString(R.string.mm_songs), R.drawable.ic_mm_songs));
        listItems.add(new MyMusicItem(rvTracks.getContext().getResources().getString(R.string.mm_albums), R.drawable.ic_mm_albums));
        listItems.add(new MyMusicItem(rvTracks.getContext().getResources().getString(R.string.mm_artists), R.drawable.ic_mm_artist));
        listItems.add(new MyMusicItem(rvTracks.getContext().getResources().getString(R.string.mm_downloads), R.drawable.ic_mm_downloads));
        listItems.add(new MyMusicItem(rvTracks.getContext().getResources().getString(R.string.mm_playlists), R.drawable.ic_mm_playlist));
        listItems.add(new MyMusicItem(rvTracks.getContext().getResources().getString(R.string.mm_localfiles), R.drawable.ic_mm_local));

    }


    public MyMusicAdapterModel setTracks(List<Track> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        rvTracks.getAdapter().notifyDataSetChanged();
        return this;
    }


    public int getTracksCount() {
        return tracks.size();
    }

    public int getMyMusicItemsCount(){
        return listItems.size();
    }

    public Track getTrackByPosition(int pos) {
        return tracks.get(pos);
    }

    public List<Track> getTracks(){
        return tracks;
    }

    public List<MyMusicItem> getMyMusicItems() {
        return listItems;
    }

    public void remove(Track item) {
        // Removes every equal track, not just the first. After a removal the index steps back, so
        // the element that shifted into slot a is checked too. For [A, B, A] and item A, positions
        // 0 and then 1 are reported removed, leaving [B].
        for (int a = 0; a < tracks.size(); ++a) {
            if (tracks.get(a).equals(item)) {
                tracks.remove(a);
                rvTracks.getAdapter().notifyItemRemoved(a);
                --a;
            }
        }
    }

    /**
     * Orders tracks by artistTitle with String.compareTo, so the sort is case-sensitive and a null
     * title throws. Being an inner class, it has to be created through an instance of this model.
     */
    public class TracksComparator implements Comparator<Track> {
        @Override
        public int compare(Track a, Track b) {
            return a.artistTitle.compareTo(b.artistTitle);
        }
    }
}
