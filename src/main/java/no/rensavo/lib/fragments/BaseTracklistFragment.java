/*
 * Keeps one shared track list, up to two adapters and a drag-sortable list view for track-list
 * screens, and carries the list view's scroll state through instance-state saves. Subclasses fill
 * `tracks`, create an adapter and then call `restoreListState`. `offlineSyncReceiver` redraws the
 * rows when offline sync events arrive, but it is not registered in this class.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import no.rensavo.lib.adapters.EditableTracksAdapter;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.model.Track;

public class BaseTracklistFragment extends BaseFragment {
    private static final String LIST_STATE = "trackListState";

    /**
     * Final and package-visible, so subclasses fill this same instance; the wrapper synchronizes
     * each single call made on it.
     */
    final List<Track> tracks = Collections.synchronizedList(new ArrayList<Track>());
    /**
     * Either adapter may be null; every refresh path checks both and notifies whichever one
     * exists.
     */
    ArrayAdapter<Track> adapter;
    EditableTracksAdapter editableTracksAdapter;
    DynamicListView listView;
    /**
     * Saved state of `listView`, captured in `onSaveInstanceState` or read back in
     * `onActivityCreated`, and applied only by `restoreListState`.
     */
    Parcelable listState;

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws the rows on every resume, so changes made to `tracks` while the fragment was
            // paused show up.
            adapter.notifyDataSetChanged();
        }

        if (editableTracksAdapter != null) {
            editableTracksAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null) {
            // The list state is written only when a list view exists; otherwise nothing goes into
            // the bundle under this key.
            listState = listView.onSaveInstanceState();
            outState.putParcelable(LIST_STATE, listState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Only stored here; it takes effect when a subclass calls `restoreListState` after
            // attaching its adapter.
            listState = savedInstanceState.getParcelable(LIST_STATE);
        }
    }


    /**
     * Does nothing until both a list view and saved state exist.
     */
    void restoreListState() {
        if (listView != null && listState != null) {
            listView.onRestoreInstanceState(listState);
        }
    }

    /**
     * Handles three sync event types and ignores the rest. Each branch first returns if the list
     * view or its adapter is missing, so events that arrive before the list is built do nothing.
     */
    BroadcastReceiver offlineSyncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            OfflineSyncEvent event = intent.getParcelableExtra("OfflineSyncEvent");
            if (event.type == OfflineSyncEvent.TYPE_TRACK_STARTED || event.type == OfflineSyncEvent.TYPE_TRACK_REMOVED) {
                if (listView == null || listView.getAdapter() == null || tracks == null) {
                    return;
                }
                updateView(event.trackId);
            }else if(event.type == OfflineSyncEvent.TYPE_ALL_FINISHED){
                if (listView == null || listView.getAdapter() == null || tracks == null) {
                    return;
                }
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                if(editableTracksAdapter != null){
                    editableTracksAdapter.notifyDataSetChanged();
                }
            }else if(event.type == OfflineSyncEvent.TYPE_SERVICE_STARTED){
                if (listView == null || listView.getAdapter() == null || tracks == null) {
                    return;
                }
                // When the sync service starts but syncing is not possible, the rows are redrawn;
                // when syncing is possible, this event changes nothing.
                if(!NetworkManager.get().canSync()){
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    if(editableTracksAdapter != null){
                        editableTracksAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Redraws only if the id is "-1" or matches a track in the list. For example, id "42" with no
     * track "42" in `tracks` leaves the view untouched.
     */
    private void updateView(String trackId){
        if(trackId == null){
            return;
        }
        // "-1" refreshes the whole list
        if(trackId.equals("-1")){
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
            if(editableTracksAdapter != null){
                editableTracksAdapter.notifyDataSetChanged();
            }
        }else {
            // A linear scan where the first match triggers one full adapter refresh, not a
            // single-row update.
            for (Track track : tracks) {
                if (track.id.equals(trackId)) {
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if(editableTracksAdapter != null){
                        editableTracksAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }
}
