/*
 * Lists downloaded albums. `requestData` asks `DataProvider` for them, and `dataReceiver` takes
 * the reply: it fills and sorts `albums`, builds the adapter once and notifies it afterwards.
 * `syncReceiver` and `deleteReceiver` are active only between `onResume` and `onPause`. A finished
 * sync re-requests the list, and a deleted album is dropped from it. A long click opens a
 * four-item menu, and `onContextItemSelected` acts on the chosen index.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import java.util.Collections;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.BaseTabActivity;
import no.rensavo.lib.adapters.AlbumsV2Adapter;
import no.rensavo.lib.adapters.IndexedAlbumsAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class DownloadedAlbumsFragment extends BaseAlbumsFragment {
    @Override
    BroadcastReceiver getDataReceiver() {
        return dataReceiver;
    }

    @Override
    public void requestData() {
        // Shows both the swipe spinner and the `rlProgress` overlay and hides the empty view until
        // `dataReceiver` gets a reply; `getView()` is unchecked, so the view must exist.
        mSwipeRefreshLayout.setRefreshing(true);
        DataProvider.get().requestDownloadedAlbums();
        getView().findViewById(R.id.rlProgress).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.rlEmpty).setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        // Registered before `super.onResume` and removed in `onPause`, so sync and delete events
        // are handled only while the fragment is resumed.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(
                syncReceiver, new IntentFilter("no.rensavo.OFFLINE_SYNC"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(
                deleteReceiver, new IntentFilter("no.rensavo.DELETE"));

        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(syncReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(deleteReceiver);

        super.onPause();
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the spinner before the view check, so it stops even when the view is already
            // gone.
            mSwipeRefreshLayout.setRefreshing(false);
            View root = getView();
            if (root == null) {
                return;
            }
            root.findViewById(R.id.rlProgress).setVisibility(View.GONE);

            // Only "offlineAlbums" replies are handled; for any other data type, only the progress
            // overlay is hidden.
            if (intent.getStringExtra("DataType").equals("offlineAlbums")) {
                ListData result = intent.getParcelableExtra("V2ApiResult");
                if (getActivity() == null) {
                    return;
                }
                if (((BaseActivity) getActivity()).isRefreshing()) {
                    ((BaseActivity) getActivity()).endRefresh();
                }

                // A null result keeps the previous list, and the no-sync warning appears only when
                // syncing is unavailable.
                if (result == null) {
                    if (!NetworkManager.get().canSync()) {
                        ((TextView) root.findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        root.findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                    return;
                }
                root.findViewById(R.id.txtMessage).setVisibility(View.GONE);

                // Clears and refills the same list instance, so an adapter built on `albums` sees
                // the new contents when notified.
                albums.clear();
                albums.addAll(result.getFirstList());

                // rlEmpty is shown only while the list is empty.
                if (albums.size() == 0) {
                    root.findViewById(R.id.rlEmpty).setVisibility(View.VISIBLE);
                } else {
                    root.findViewById(R.id.rlEmpty).setVisibility(View.GONE);
                }

                // Looked up on the first reply and reused afterwards.
                if (listView == null) {
                    listView = root.findViewById(R.id.listView);
                    listView.setFastScrollEnabled(true);
                }
                // Sorted by `AlbumInfo`'s own ordering before the adapter is created or notified.
                Collections.sort(albums);
                if (adapter == null) {
                    adapter = new IndexedAlbumsAdapter(getActivity(),
                            R.layout.listitem_album_lists, albums);

                    adapter.setShowDownloadIndicator(false);
                    adapter.setOnItemClickListener(new AlbumsV2Adapter.OnItemClickListener() {
                        @Override
                        public void onAlbumClicked(AlbumInfo album) {
                            if (!isAdded()) {
                                return;
                            }
                            Intent intent = ArtistAlbumsActivity.getLaunchIntent(getActivity(), album);
                            startActivity(intent);
                        }

                        @Override
                        public boolean onAlbumLongClicked(AlbumInfo album, View view) {
                            if (!isAdded()) {
                                return false;
                            }

                            // Re-reads the album by id so the menu labels use the current download
                            // and favourite flags; if the id is unknown, the long click is not
                            // consumed.
                            AlbumInfo realAlbum = DataProvider.get().getAlbumInfoById(album.id);
                            if (realAlbum == null) {
                                return false;
                            }

                            // Menu indices are 0 add to queue, 1 download toggle, 2 favourite
                            // toggle and 3 share; the chosen index reaches `onContextItemSelected`
                            // as `which`.
                            AlertDialogContextMenu.newInstance(new CharSequence[]{getResources().getString(R.string.menu_add_to_queue),
                                            realAlbum.isAutoLoad ? getResources().getString(R.string.trackmenu_remove_download) : getResources().getString(R.string.trackmenu_download),
                                            realAlbum.isFavourite ? getResources().getString(R.string.trackmenu_remove_from_favourites) : getResources().getString(R.string.trackmenu_add_to_favourites),
                                            getResources().getString(R.string.menu_share_facebook)},
                                    (dialog, which) -> onContextItemSelected(realAlbum, which)).show(getChildFragmentManager(), "ContextMenu");
                            return true;
                        }
                    });
                    listView.setAdapter(adapter);
                    // Scroll state is restored only here, right after the adapter is first
                    // attached.
                    restoreListState();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            OfflineSyncEvent event = intent.getParcelableExtra("OfflineSyncEvent");
            // A finished sync re-requests the whole list, which `dataReceiver` then rebuilds.
            if (event.type == OfflineSyncEvent.TYPE_ALL_FINISHED) {
                DataProvider.get().requestDownloadedAlbums();
            } else if (event.type == OfflineSyncEvent.TYPE_TRACK_REMOVED) {
                if (adapter != null) {
                    // On a track removal the adapter is emptied; content comes back only with the
                    // next data reply.
                    adapter.clear();
                }
            }
        }
    };

    BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes only the first album whose id equals "BeatId"; an id that is not in the list
            // changes nothing.
            if (intent.getStringExtra("DataType").equals("DeleteAlbum")) {
                String deletedId = intent.getStringExtra("BeatId");
                for (int i = 0; i < albums.size(); i++) {
                    if (albums.get(i).id.equals(deletedId)) {
                        albums.remove(i);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    };


    public boolean onContextItemSelected(AlbumInfo album, int which) {
        // Picks are ignored when a tab activity is showing a tab other than this fragment's tab
        // (index 2).
        if (getActivity() instanceof BaseTabActivity && ((BaseTabActivity) getActivity()).getCurrentTab() != getAlbumsTabIndex()) {
            return false;
        }

        // Indices 0 to 2 need a signed-in subscriber; visitors and non-subscribers get the blur
        // dialog and the pick counts as handled, while index 3 is open to all.
        if (which < 3 && (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())) {
            AlertDialogContextMenu.createBlurDialog(getActivity());
            return true;
        }
        if (which == 0) {
            PlaybackController.get().addAlbumToQueue(album.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
        } else if (which == 1) {
            DataProvider.get().useAlbumAutoload(album.id);
        } else if (which == 2) {
            // Sends the toggled favourite state, then flips the local flag to match it.
            ChangesManager.get().favouriteRelease(album.id, !album.isFavourite);
            album.isFavourite = !album.isFavourite;
        } else if (which == 3) {
            publishAlbum(album.id);
        }
        // Returns true for any index that gets this far, including ones above 3 that do nothing.
        return true;
    }

    @Override
    public void onRefresh() {
        // Unlike `requestData`, a swipe refresh shows no progress overlay; `dataReceiver` still
        // stops the spinner.
        DataProvider.get().requestDownloadedAlbums();
    }

    @Override
    int getAlbumsTabIndex() {
        return 2;
    }
}
