/*
 * Shows the current play queue as a reorderable list and keeps it in step with the playback
 * controller. On resume it registers five local broadcast receivers and calls renewData, which
 * asks the data provider for the queue's tracks. The reply reaches dataReceiver, which refills the
 * shared synchronized tracks list, builds the list view and adapter the first time the list is
 * non-empty, and after that only refreshes the adapter. Modification, sync and player UI
 * broadcasts mostly lead back into renewData. Taps, deletes and drag moves write back to the
 * playback controller's queue and current position, and the receivers are unregistered in onPause.
 */
package no.rensavo.lib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.adapters.EditableTracksAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.TrackInfo;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.playback.TrackQueue;
import no.rensavo.lib.utils.TouchViewDraggableManager;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class QueueActivity extends BaseActivity {
    /**
     * Shared by the receivers, the adapter and the listeners. It is cleared and refilled in place
     * rather than replaced, so the reference passed to the adapter on creation stays the one being
     * updated.
     */
    final List<Track> tracks = Collections.synchronizedList(new ArrayList<Track>());
    TextView tvRight;
    DynamicListView listView;
    EditableTracksAdapter adapter;
    /**
     * Applied to the list view by restoreListState only when non-null, right after the adapter is
     * first attached.
     */
    Parcelable    listState;
    /**
     * Handles DATA_ARRIVED broadcasts. A trackQueue payload replaces the list contents, while a
     * GetTrackV2 payload only triggers another queue request.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getStringExtra("DataType").equals("trackQueue")) {
                if (QueueActivity.this == null) {
                    return;
                }
                // ignore queue updates while an item is being dragged
                if (draggableManager != null && draggableManager.isDragNow()) {
                    return;
                }

                tracks.clear();
                // The parcelable payload is cast unchecked to ListData of Track, and only its
                // first list is used.
                tracks.addAll(((ListData<Track>) intent.getParcelableExtra("V2ApiResult")).getFirstList());
                // An empty queue shows the empty placeholder and does not create the list view, so
                // on a first empty result the adapter is still null and nothing is refreshed.
                if (tracks.size() == 0) {
                    findViewById(R.id.rlEmpty).setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    findViewById(R.id.rlEmpty).setVisibility(View.GONE);
                    // List view setup runs once, on the first non-empty result, and later
                    // broadcasts reuse it.
                    if (listView == null) {
                        listView = findViewById(R.id.listView);
                        listView.setFastScrollEnabled(false);
                        listView.setOnItemClickListener((parent, view1, position, id) -> {
                            // The listener reads tracks at click time, so it sees the latest
                            // contents. A row plays when its status is 3 or the network is
                            // connected; otherwise a network error toast is shown. The row
                            // position is passed straight to the controller as the queue order
                            // index, so list order and queue order must match.
                            int status = TrackStatusInformer.getStatus(tracks.get(position).id);
                            if (status == 3 || NetworkManager.get().connected()) {
                                if (!adapter.editableMode) {  //dont do click in editmode
                                    PlaybackController.get().setPositionInOrder(position);
                                    PlaybackController.get().doPlayTrackContainer(true);
                                }
                            } else {
                                Toast.makeText(QueueActivity.this, R.string.messageNetworkError,
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                        listView.enableDragAndDrop();
                    }
                    if (adapter == null) {
                        // The adapter wraps the shared tracks list, and its delete callback passes
                        // the row position to deleteTrack.
                        adapter = new EditableTracksAdapter(QueueActivity.this,true,false,tracks,p->{deleteTrack(p);});
                        adapter.setShowDownloadIndicator(true);
                        listView.setAdapter(adapter);
                        // Any saved scroll state is restored before setSelection, so the jump to
                        // the currently playing index is applied last.
                        restoreListState();
                        listView.setSelection(PlaybackController.get().getPositionInOrder());
                        // This is the same draggable manager instance that dataReceiver checks, so
                        // queue updates are skipped while a drag started here is in progress.
                        listView.setDraggableManager(draggableManager);
                        listView.setOnItemLongClickListener(new MyOnItemLongClickListener(listView));
                        listView.setOnItemMovedListener(new MyOnItemMovedListener());
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if ("no.rensavo.DATA_ARRIVED".equals(intent.getAction())
                    && intent.getStringExtra("DataType").equals("GetTrackV2")) {
                // Reached only when DataType is not trackQueue. A GetTrackV2 arrival leads to a
                // new queue request, whose reply comes back through the first branch.
                renewData();
            }
        }
    };
    /**
     * Handles DATA_MODIFIED. A track change refetches only if that track's id is in the current
     * list, while a queue change always refetches.
     */
    BroadcastReceiver dataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("DataType");
            if (type.equals("track")) {
                String trackId = intent.getStringExtra("TrackId");

                if (tracks == null) {
                    return;
                }
                // Stops at the first match, so one modified track causes at most one request.
                for (Track current : tracks) {
                    if (current.getTrackInfo().id.equals(trackId)) {
                        renewData();
                        break;
                    }
                }

            } else if (type.equals("trackQueue")) {
                renewData();
            }
        }
    };
    /**
     * Redraws rows for offline sync progress without refetching. Started and removed track events
     * redraw only if that track is listed, all-finished always redraws, and service-started
     * redraws only when syncing is not possible.
     */
    BroadcastReceiver offlineSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OfflineSyncEvent event = intent.getParcelableExtra("OfflineSyncEvent");

            if (event.type == OfflineSyncEvent.TYPE_TRACK_STARTED
                    || event.type == OfflineSyncEvent.TYPE_TRACK_REMOVED) {
                updateView(event.trackId);
            } else if (event.type == OfflineSyncEvent.TYPE_ALL_FINISHED) {
                // Until the first non-empty queue has built the list view and adapter, there is
                // nothing to redraw.
                if (listView == null || listView.getAdapter() == null || tracks == null) {    //something is wrong
                    return;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (event.type == OfflineSyncEvent.TYPE_SERVICE_STARTED) {
                if (listView == null || listView.getAdapter() == null || tracks == null) {    //something is wrong
                    return;
                }
                if (!NetworkManager.get().canSync()) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };
    /**
     * Dragging starts only from the row view with this touch view id. dataReceiver also checks
     * this manager to hold off list updates during a drag.
     */
    TouchViewDraggableManager draggableManager = new TouchViewDraggableManager(R.id.list_row_draganddrop_touchview);
    /**
     * Registered for the same OFFLINE_SYNC action as offlineSyncReceiver, so both run on every
     * event. This one refetches the queue only once all syncing has finished.
     */
    BroadcastReceiver syncFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OfflineSyncEvent event = intent.getParcelableExtra("OfflineSyncEvent");
            if (event.type == OfflineSyncEvent.TYPE_ALL_FINISHED) {
                renewData();
            }
        }
    };

    /**
     * Any player UI update triggers a refetch, so the queue contents follow playback changes.
     */
    BroadcastReceiver updatePlayerUiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            renewData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this call
        // comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.fragment_playlist);
        // initActionBar sets the title, icon and home flags. The following lines partly turn these
        // off in favour of the custom queue action bar view.
        initActionBar("Play queue");
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View actionbarview = LayoutInflater.from(this).inflate(R.layout.action_bar_queue, null);
        ImageButton ibBack = actionbarview.findViewById(R.id.ibBack);
        ibBack.setOnClickListener(v -> finish());
        tvRight = actionbarview.findViewById(R.id.tvRight);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
        getSupportActionBar().setCustomView(actionbarview, params);
        // This call clears only the custom view flag, and the next line sets it again.
        getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ((Toolbar) actionbarview.getParent()).setContentInsetsAbsolute(0, 0);
        ((Toolbar) actionbarview.getParent()).setPadding(0, 0, 0, 0);
    }


    void initActionBar(String subtitle) {
        getSupportActionBar().setTitle(subtitle);
        getSupportActionBar().setIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // All receivers go to the application context's local broadcast manager and are removed
        // from the same manager in onPause, so the screen reacts only between resume and pause.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataModifiedReceiver,
                new IntentFilter("no.rensavo.DATA_MODIFIED"));

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(syncFinishedReceiver,
                new IntentFilter("no.rensavo.OFFLINE_SYNC"));

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(offlineSyncReceiver,
                new IntentFilter("no.rensavo.OFFLINE_SYNC"));

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(updatePlayerUiReceiver,
                new IntentFilter("no.rensavo.UPDATE_PLAYER_UI"));

        // The request is made after registration so that dataReceiver is already listening when
        // the reply arrives.
        renewData();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataModifiedReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(syncFinishedReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(offlineSyncReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(updatePlayerUiReceiver);
        super.onPause();
        overridePendingTransition(R.anim.left_out, R.anim.right_in);
    }

    /**
     * Requests track data for the IDs currently in the playback queue. dataReceiver handles the
     * reply when it comes back as DATA_ARRIVED with DataType trackQueue.
     */
    private void renewData() {
        DataProvider.get().requestQueuePlaylistTI(PlaybackController.get().getTrackQueue().getTracksIDs());
    }

    void restoreListState() {
        if (listView != null) {
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }
        }
    }

    /**
     * Runs the action chosen in the long-press dialog by comparing the chosen label with each
     * string resource, so the menu builder and these comparisons must use the same resources.
     * Returns false if position is outside the current list, for example when the queue shrank
     * while the dialog was open.
     */
    public boolean onContextItemSelected(final int position, int which, CharSequence[] menuItems) {
        if (tracks != null && tracks.size() > position) {
            Track track = tracks.get(position);
            if (menuItems[which].equals(getResources().getString(R.string.trackmenu_explore_album))) {
                startActivity(ArtistAlbumsActivity.getLaunchIntent(QueueActivity.this, track));
            } else if (menuItems[which].equals(getResources().getString(R.string.trackmenu_add_to_favourites))) {
                ChangesManager.get().favouriteTrack(track.id, true);
            } else if (menuItems[which].equals(getResources().getString(R.string.trackmenu_remove_from_favourites))) {
                ChangesManager.get().favouriteTrack(track.id, false);
            }
            //---- add/remove download
            else if (menuItems[which].equals(getResources().getString(R.string.trackmenu_remove_download))) {
                DataProvider.get().setTrackOffline(QueueActivity.this, track, false, null);
            } else if (menuItems[which].equals(getResources().getString(R.string.trackmenu_download))) {
                DataProvider.get().setTrackOffline(QueueActivity.this, track, true, null);
                // Only the download branch refreshes the adapter right away.
                adapter.notifyDataSetChanged();
            } else if (menuItems[which].equals(getResources().getString(R.string.trackmenu_add_to_playlist))) {
                Intent intent = new Intent(QueueActivity.this, AddToPlaylistActivity.class);
                intent.putExtra("TrackId", track.id);
                intent.putExtra("FromPlaylistId", "-1");
                startActivity(intent);
            } else if (menuItems[which].equals(getResources().getString(R.string.menu_share_facebook))) {
                publishTrack(track.id);
            }
            return true;
        }
        return false;
    }

    /**
     * Redraws the whole list when trackId is "-1" or matches a listed track. It does nothing
     * before the list view and adapter exist, or when trackId is null.
     */
    private void updateView(String trackId) {
        if (listView != null && listView.getAdapter() != null && tracks != null && trackId != null) {
            if (trackId.equals("-1")) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            for (Track track : tracks) {
                if (track.id.equals(trackId)) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Removes a row from both the playback queue's ID list and the adapter, keeping the two
     * aligned by index, then adjusts the current position. A one-track queue cannot be emptied and
     * shows a toast instead. A position beyond the queue size means the displayed list is stale,
     * so the queue is refetched rather than changed.
     */
    public void deleteTrack(int position) {
        if (PlaybackController.get().getTrackQueue().getTracksIDs().size() > 1) {
            if (PlaybackController.get().getTrackQueue().getTracksIDs().size() <= position) {
                renewData();
            } else {
                PlaybackController.get().getTrackQueue().getTracksIDs().remove(position);
                adapter.remove(adapter.getItem(position));
                // If the current track was deleted, playback restarts at the same index, which now
                // holds the following track. If it was the last track, the new last track plays.
                // Later positions shift down one. For example, with current at 4, deleting 2 makes
                // current 3.
                if (PlaybackController.get().getPositionInOrder() == position) {
                    // For example, with 5 tracks and the current track at 4 deleted, the size
                    // becomes 4, so the position drops to 3 before playback restarts.
                    if (position >= PlaybackController.get().getTrackQueue().getTracksIDs().size()) {
                        PlaybackController.get().setPositionInOrder(position - 1);
                    }
                    PlaybackController.get().doPlayTrackContainer(true);
                }
                // This check runs after the replay branch. When the deleted track was the current
                // one, the index is now at most position, so it is never decremented twice.
                if (PlaybackController.get().getPositionInOrder() > position) {
                    PlaybackController.get().setPositionInOrder(PlaybackController.get().getPositionInOrder() - 1);
                }
            }
        } else {
            Toast.makeText(this, R.string.cant_delete, Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public boolean mustShowCompactPlayer() {
    	return false;
    }

    /**
     * A long press starts a drag in edit mode, with the position adjusted for header rows. Outside
     * edit mode it opens a per-track context menu and passes the chosen index to
     * onContextItemSelected.
     */
    private class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener{

        private final DynamicListView mListView;

        MyOnItemLongClickListener(DynamicListView listView) {
            mListView = listView;
        }

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (adapter.editableMode) {
                if (mListView != null) {
                    mListView.startDragging(position - mListView.getHeaderViewsCount());
                }
                return true;
            } else {
                Track track = tracks.get(position);
                // The menu has four entries when social sharing is enabled, with share last.
                // Otherwise it has three: add to playlist, a favourite toggle and a download
                // toggle.
                CharSequence[] menuItems = new CharSequence[BeatApp.solver().socialEnabled()?4:3];
                if (menuItems.length > 0) {
                    if (menuItems.length == 4) {
                        menuItems[0] = getResources().getString(R.string.trackmenu_add_to_playlist);
                        if (track.isFavourite) {
                            menuItems[1] = getResources().getString(R.string.trackmenu_remove_from_favourites);
                        } else {
                            menuItems[1] = getResources().getString(R.string.trackmenu_add_to_favourites);
                        }
                        //---- add/remove download
                        if (track.hasOfflineStatus()) {
                            menuItems[2] = getResources().getString(R.string.trackmenu_remove_download);
                        } else {
                            menuItems[2] = getResources().getString(R.string.trackmenu_download);
                        }
                        menuItems[3] = getResources().getString(R.string.menu_share_facebook);
                    } else if (menuItems.length == 3 && BeatApp.solver().socialEnabled()) {
                        menuItems[0] = getResources().getString(R.string.trackmenu_add_to_playlist);
                        if (track.isFavourite) {
                            menuItems[1] = getResources().getString(R.string.trackmenu_remove_from_favourites);
                        } else {
                            menuItems[1] = getResources().getString(R.string.trackmenu_add_to_favourites);
                        }
                        //---- add/remove download
                        if (track.hasOfflineStatus()) {
                            menuItems[2] = getResources().getString(R.string.trackmenu_remove_download);
                        } else {
                            menuItems[2] = getResources().getString(R.string.trackmenu_download);
                        }
                        menuItems[3] = getResources().getString(R.string.menu_share_facebook);
                    } else if(menuItems.length == 3 && !BeatApp.solver().socialEnabled()){
                        menuItems[0] = getResources().getString(R.string.trackmenu_add_to_playlist);
                        if (track.isFavourite) {
                            menuItems[1] = getResources().getString(R.string.trackmenu_remove_from_favourites);
                        } else {
                            menuItems[1] = getResources().getString(R.string.trackmenu_add_to_favourites);
                        }
                        //---- add/remove download
                        if (track.hasOfflineStatus()) {
                            menuItems[2] = getResources().getString(R.string.trackmenu_remove_download);
                        } else {
                            menuItems[2] = getResources().getString(R.string.trackmenu_download);
                        }
                    }

                    // The dialog callback captures this menuItems array, so the chosen index maps
                    // back to the label that was shown.
                    AlertDialogContextMenu alertDialogContext = AlertDialogContextMenu.newInstance(menuItems,(dialog, which) -> {
                        QueueActivity.this.onContextItemSelected(position,which,menuItems);
                    });
                    alertDialogContext.show(getSupportFragmentManager(), "ContextMenu");
                }

                return true;
            }
        }
    }
    /**
     * Keeps the current index pointing at the same track after a drag, then rebuilds the playback
     * queue from the adapter's order.
     */
    private class MyOnItemMovedListener implements OnItemMovedListener {
        @Override
        public void onItemMoved(int originalPosition, int newPosition) {
            // Moving row 5 to 2 with the current track at 3 shifts current to 4. Moving row 1 to 4
            // with current at 3 shifts it to 2. A current index outside the moved span is left
            // unchanged.
            if (PlaybackController.get().getPositionInOrder() == originalPosition) {
                PlaybackController.get().setPositionInOrder(newPosition);
            } else if (PlaybackController.get().getPositionInOrder() < originalPosition && PlaybackController.get().getPositionInOrder() >= newPosition) {
                PlaybackController.get().setPositionInOrder(PlaybackController.get().getPositionInOrder() + 1);
            } else if (PlaybackController.get().getPositionInOrder() > originalPosition && PlaybackController.get().getPositionInOrder() <= newPosition) {
                PlaybackController.get().setPositionInOrder(PlaybackController.get().getPositionInOrder() - 1);
            }

            // A new queue is built with 2 when shuffled and 1 otherwise. It holds only the IDs
            // copied from the adapter's current order, and it replaces the controller's queue.
            TrackQueue trackQueue = new TrackQueue(PlaybackController.get().isShuffledPlaylist() ? 2 : 1);
            List<TrackInfo> trackIDs = new ArrayList<TrackInfo>();
            for (int i = 0; i < adapter.getCount(); i++) {
                TrackInfo info = new TrackInfo();
                info.id = adapter.getItem(i).id;
                trackIDs.add(info);
            }
            trackQueue.setTracksIDs(trackIDs);
            PlaybackController.get().setTrackQueue(trackQueue);
            adapter.notifyDataSetChanged();
        }
    }
}
