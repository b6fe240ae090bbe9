/*
 * Holds the album list that a RecyclerView adapter reads by position, and keeps that view in step
 * with it. setAlbums replaces the whole list and forces a full redraw. The remove methods delete
 * matching entries one at a time and report each removed position to the adapter.
 */
package no.rensavo.lib.model.recycler;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.model.AlbumInfo;

public class AlbumsAdapterModel {

    private RecyclerView rvAlbums;
    List<AlbumInfo> albums = Collections.synchronizedList(new ArrayList<>());

    public AlbumsAdapterModel(RecyclerView rvAlbums) {
        this.rvAlbums = rvAlbums;
    }

    public AlbumsAdapterModel setAlbums(List<AlbumInfo> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        // Dropping the recycled view pool keeps row views built for the old list from being reused
        // for the new one.
        rvAlbums.getRecycledViewPool().clear();
        rvAlbums.getAdapter().notifyDataSetChanged();
        return this;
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

    public void remove(AlbumInfo item) {
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).equals(item)) {
                albums.remove(i);
                rvAlbums.getAdapter().notifyItemRemoved(i);
                // Stepping back rechecks the entry that slid into slot i, so every duplicate is
                // removed and each removal is reported at its own position.
                i--;
            }
        }
    }

    public void remove(String id) {
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).id.equals(id)) {
                albums.remove(i);
                rvAlbums.getAdapter().notifyItemRemoved(i);
                i--;
            }
        }
    }

}
