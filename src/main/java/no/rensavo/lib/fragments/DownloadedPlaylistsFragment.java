/*
 * Shows the downloaded playlists in a list that is filled from broadcast results rather than
 * direct calls. requestData and pull-to-refresh ask DataProvider for the downloaded playlists, and
 * dataReceiver takes the "offlinePlaylists" result. It replaces the shared playlists list in
 * place, sorts it, and on the first result wires the list view and the adapter. Two menus act on
 * rows: the list view's long-click dialog passes an item index and layout type to
 * onContextItemSelected, and the adapter's popup dispatches on menu item ids. syncReceiver is live
 * only between onResume and onPause and reloads the list when an offline sync finishes. Delete,
 * rename and autoload actions change the shared list and then notify the adapter.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import java.util.Collections;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.BaseTabActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.adapters.IndexedPlaylistsAdapter;
import no.rensavo.lib.adapters.PlaylistsV2Adapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * The playlists, listView, adapter and mPullToRefreshLayout fields used here come from
 * BasePlaylistsFragment, and the base class gets dataReceiver through getDataReceiver.
 */
public class DownloadedPlaylistsFragment extends BasePlaylistsFragment {

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The pull-to-refresh indicator is stopped before the view check, so it stops even
            // when the fragment's view is already gone.
            mPullToRefreshLayout.setRefreshComplete();
            if (getView() == null) return;
            getView().findViewById(R.id.rlProgress).setVisibility(View.GONE);

            // Only "offlinePlaylists" results change the list; for any other type the receiver
            // only hides the progress indicator.
            final String dataType = intent.getStringExtra("DataType");
            if (dataType.equals("offlinePlaylists")) {
                final ListData playlistsData = intent.getParcelableExtra("V2ApiResult");
                if (getActivity() == null) return;
                if (((BaseActivity) getActivity()).isRefreshing()) {
                    ((BaseActivity) getActivity()).endRefresh();
                }
                // A null result keeps the current rows. The no-sync warning appears only when
                // NetworkManager reports that sync is unavailable.
                if (playlistsData == null) {
                    if (!NetworkManager.get().canSync()) {
                        ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                    return;
                } else {
                    getView().findViewById(R.id.txtMessage).setVisibility(View.GONE);
                }
                // The contents are replaced in place rather than with a new list, so the adapter,
                // which was built on this same list, sees the new rows.
                playlists.clear();
                playlists.addAll(playlistsData.getFirstList());
                if (playlists.size() == 0) {
                    getView().findViewById(R.id.rlEmpty).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.rlEmpty).setVisibility(View.GONE);
                }
                // Sorting comes after the empty check and uses PlaylistInfo's natural order, so
                // positions in click handlers refer to the sorted order.
                Collections.sort(playlists);
                // The listeners are attached only on the first result that finds no list view, and
                // later results reuse them.
                if (listView == null) {
                    listView = getView().findViewById(R.id.listView);
                    listView.setFastScrollEnabled(true);
                    listView.setOnItemClickListener((parent, view, position, id) -> {
                        if (!isAdded()) return;
                        // The bound check keeps a stale position from a shrunken list from
                        // throwing.
                        if (playlists.size() > position) {
                            final Intent intent1 = new Intent(getActivity(), PlaylistActivity.class);
                            intent1.putExtra("PlaylistId", playlists.get(position).id);
                            startActivity(intent1);
                        }
                    });
                    listView.setOnItemLongClickListener((parent, view, position, id) -> {
                        if (!isAdded()) return false;
                        CharSequence[] items;
                        // The menu is built from DataProvider's current record for the id, not the
                        // listed copy. When there is no record, no menu is shown.
                        final PlaylistInfo pi = DataProvider.get().getPlaylistInfoById(playlists.get(position).id);
                        if (pi == null) return false;
                        // Trace: a base of 2 (queue and download), +1 when social is on, then +3
                        // for a writable playlist or +1 otherwise, except for id "1". A writable
                        // playlist with social on gives 6, and a followed one with social on gives
                        // 4.
                        int itemCount = 2;
                        if (BeatApp.solver().socialEnabled()) itemCount++;
                        if (!pi.id.equals("1")) {
                            if (pi.writePermission) itemCount += 3;
                            else itemCount += 1;
                        }
                        items = new CharSequence[itemCount];
                        // Menu layout handed to onContextItemSelected: 2 = own playlist, 1 = followed playlist, 3 = basic
                        int menuId = 3;
                        if (itemCount > 0) {
                            // Five or six entries mean a writable playlist (layout 2), with share
                            // last when social is on. Four means social on and not writable
                            // (layout 1). Any other count uses layout 3, with share only when
                            // there is room for it.
                            if (itemCount >= 5) {
                                menuId = 2;
                                items[0] = getResources().getString(R.string.menu_add_to_queue);
                                items[1] = getResources().getString(R.string.edit);
                                items[2] = getResources().getString(R.string.rename);
                                items[3] = getResources().getString(R.string.delete);
                                // The download entry's label toggles on isAutoLoad, and
                                // onContextItemSelected then flips autoload.
                                items[4] = pi.isAutoLoad ? getResources().getString(R.string.trackmenu_remove_download) : getResources().getString(R.string.trackmenu_download);
                                if (itemCount == 6) items[5] = getResources().getString(R.string.menu_share_facebook);
                            } else if (itemCount == 4) {
                                menuId = 1;
                                items[0] = getResources().getString(R.string.menu_add_to_queue);
                                items[1] = pi.isAutoLoad ? getResources().getString(R.string.trackmenu_remove_download) : getResources().getString(R.string.trackmenu_download);
                                items[2] = pi.isFavourite ? getResources().getString(R.string.trackmenu_remove_from_favourites) : getResources().getString(R.string.trackmenu_add_to_favourites);
                                items[3] = getResources().getString(R.string.menu_share_facebook);
                            } else {
                                items[0] = getResources().getString(R.string.menu_add_to_queue);
                                items[1] = pi.isAutoLoad ? getResources().getString(R.string.trackmenu_remove_download) : getResources().getString(R.string.trackmenu_download);
                                if (itemCount > 2) items[2] = getResources().getString(R.string.menu_share_facebook);
                            }
                            // menuId is copied to a final local so the dialog lambda can capture
                            // it.
                            final int menuType = menuId;
                            // The dialog's "which" is the index into items, and
                            // onContextItemSelected decodes it with menuType.
                            AlertDialogContextMenu.newInstance(items,
                                    (dialog, which) -> onContextItemSelected(position, which, menuType)).show(getChildFragmentManager(), "ContextMenu");
                        }
                        return true;
                    });
                }
                // The adapter is created once on the shared playlists list. Later results only
                // notify it, which relies on the in-place list update above.
                if (adapter == null) {
                    adapter = new IndexedPlaylistsAdapter(getActivity(), playlists);
                    adapter.setOnItemClickListener(new PlaylistsV2Adapter.OnItemClickListener() {
                        @Override
                        public void onPlaylistClicked(PlaylistInfo playlist) {
                            final Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                            intent.putExtra("PlaylistId", playlist.id);
                            startActivity(intent);
                        }

                        @Override
                        public boolean onPlaylistLongClicked(final PlaylistInfo playlist, View anchor) {
                            // Returning false for a null playlist or id "-1" shows no popup for
                            // that row.
                            if (playlist == null || playlist.id.equals("-1")) {
                                return false;
                            }
                            PopupMenu popup = new PopupMenu(getActivity(), anchor);
                            popup.setOnMenuItemClickListener(item -> {
                                if (item.getItemId() == R.id.playlistmenu_add_to_queue) {
                                    // This path queues with source "network", while the
                                    // context-menu path queues with "db".
                                    PlaybackController.get().addPlaylistToQueue(playlist.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
                                    return true;
                                }
                                if (item.getItemId() == R.id.playlistmenu_favorite) {
                                    ChangesManager.get().favouritePlaylist(playlist.id, true);
                                    // After a favourite change the whole list is requested again,
                                    // and the new rows arrive through dataReceiver.
                                    requestData();
                                    return true;
                                }
                                if (item.getItemId() == R.id.playlistmenu_unfavorite) {
                                    ChangesManager.get().favouritePlaylist(playlist.id, false);
                                    requestData();
                                    return true;
                                }
                                if (item.getItemId() == R.id.playlistmenu_share_facebook) {
                                    publishPlaylist(playlist.id);
                                    return true;
                                }
                                // Delete, rename and edit fall through to return false, even
                                // though they handled the click.
                                if (item.getItemId() == R.id.playlistmenu_delete) {
                                    deletePlaylist(playlist.id);
                                } else if (item.getItemId() == R.id.playlistmenu_rename) {
                                    renamePlaylist(playlist.id, playlist.title);
                                } else if (item.getItemId() == R.id.playlistmenu_edit) {
                                    Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                                    intent.putExtra("PlaylistId", playlist.id);
                                    intent.putExtra("Edit", true);
                                    startActivity(intent);
                                }

                                return false;
                            });
                            popup.inflate(R.menu.playlist_context_menu);
                            // Writable playlists keep edit, rename and delete and hide both
                            // favourite entries. Others hide the editing entries and show only the
                            // one favourite toggle that applies.
                            if (playlist.writePermission) {
                                popup.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                                popup.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);
                            } else {
                                popup.getMenu().findItem(R.id.playlistmenu_edit).setVisible(false);
                                popup.getMenu().findItem(R.id.playlistmenu_rename).setVisible(false);
                                popup.getMenu().findItem(R.id.playlistmenu_delete).setVisible(false);
                                if (playlist.isFavourite) {
                                    popup.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                                } else {
                                    popup.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);
                                }
                            }
                            popup.show();
                            return true;
                        }
                    });
                    // The download indicator is turned off for these rows.
                    adapter.setShowDownloadIndicator(false);
                    listView.setAdapter(adapter);
                    // The saved list state is restored only when the adapter is first attached,
                    // not on later reloads.
                    restoreListState();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    BroadcastReceiver getDataReceiver() {
        return dataReceiver;
    }

    @Override
    int getPlaylistsTabIndex() {
        // Index 1 is compared with the host activity's current tab in onContextItemSelected.
        return 1;
    }

    @Override
    public void requestData() {
        // The request is asynchronous, and dataReceiver hides the progress indicator that is shown
        // here. The fragment must have a view when this is called.
        DataProvider.get().requestDownloadedPlaylists();
        getView().findViewById(R.id.rlProgress).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.rlEmpty).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // Registration here is paired with unregistration in onPause, so sync events reach the
        // fragment only while it is resumed.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(syncReceiver,
                new IntentFilter("no.rensavo.OFFLINE_SYNC"));
        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(syncReceiver);
        super.onPause();
    }

    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OfflineSyncEvent syncEvent = intent.getParcelableExtra("OfflineSyncEvent");
            // A finished sync reloads the list. A removed track empties the adapter until the next
            // result fills it again.
            if (syncEvent.type == OfflineSyncEvent.TYPE_ALL_FINISHED) {
                DataProvider.get().requestDownloadedPlaylists();
            } else if (syncEvent.type == OfflineSyncEvent.TYPE_TRACK_REMOVED &&
                    adapter != null) {
                adapter.clear();
            }
        }
    };

    @Override
    public void onRefreshStarted(View view) {
        // Only a request is sent here; dataReceiver ends the refresh when the result arrives.
        DataProvider.get().requestDownloadedPlaylists();
    }

    /**
     * Nothing is done when the host is a tab activity showing a different tab. item is the dialog
     * index and type is the layout from the long-click handler: for layout 2, indexes 0 to 5 mean
     * queue, edit, rename, delete, download toggle and share.
     */
    public boolean onContextItemSelected(int position, int item, int type) {
        if (getActivity() instanceof BaseTabActivity && ((BaseTabActivity) getActivity()).getCurrentTab() != getPlaylistsTabIndex()) {
            return false;
        }
        // The row is read from the list at handling time. Async results act on its id, not its
        // position.
        final PlaylistInfo pi = playlists.get(position);
        if (type == 2) {
            if (item == 5) {
                publishPlaylist(pi.id);
            } else if (item == 6) {
                // The local flag is flipped to match the change sent to ChangesManager, so the
                // next menu shows the opposite label without a reload.
                ChangesManager.get().favouritePlaylist(pi.id, !pi.isFavourite);
                pi.isFavourite = !pi.isFavourite;
            } else if (item == 4) {
                // The autoload callback removes the row by playlist id, since the list may have
                // been reloaded meanwhile.
                DataProvider.get().usePlaylistAutoload(pi.id, aBoolean -> {
                    removeListedPlaylist(pi.id);
                    if (adapter != null) adapter.notifyDataSetChanged();
                });
            } else if (item == 3) {
                deletePlaylist(pi.id);
            } else if (item == 2) {
                renamePlaylist(pi.id, pi.title);
            } else if (item == 1) {
                Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                intent.putExtra("PlaylistId", pi.id);
                intent.putExtra("Edit", true);
                startActivity(intent);
            } else if (item == 0) {
                // Queued with source "db", unlike the popup menu's "network".
                PlaybackController.get().addPlaylistToQueue(pi.id, "db", BroadcastAction.CustomAction.PLAY_LATER);
            }
        } else if (type == 1) {
            if (item == 0) {
                PlaybackController.get().addPlaylistToQueue(pi.id, "db", BroadcastAction.CustomAction.PLAY_LATER);
            } else if (item == 1) {
                DataProvider.get().usePlaylistAutoload(pi.id, aBoolean -> {
                    removeListedPlaylist(pi.id);
                    if (adapter != null) adapter.notifyDataSetChanged();
                });
            } else if (item == 2) {
                ChangesManager.get().favouritePlaylist(pi.id, !pi.isFavourite);
                pi.isFavourite = !pi.isFavourite;
            } else if (item == 3) {
                publishPlaylist(pi.id);
            }
        } else if (type == 3) {
            if (item == 0) {
                PlaybackController.get().addPlaylistToQueue(pi.id, "db", BroadcastAction.CustomAction.PLAY_LATER);
            } else if (item == 1) {
                DataProvider.get().usePlaylistAutoload(pi.id, aBoolean -> {
                    removeListedPlaylist(pi.id);
                    if (adapter != null) adapter.notifyDataSetChanged();
                });
            } else if (item == 2) {
                publishPlaylist(pi.id);
            }
        }
        return true;
    }

    /**
     * Removes the listed row of this playlist; when it is no longer listed, nothing is removed.
     */
    private void removeListedPlaylist(String playlistId) {
        for (int i = 0; i < playlists.size(); i++) {
            if (playlists.get(i).id.equals(playlistId)) {
                playlists.remove(i);
                // Only the first row with that id is removed.
                break;
            }
        }
    }

    void deletePlaylist(final String playlistId) {
        // Nothing is deleted unless OK is pressed. Then the deletion request goes to DataProvider
        // and the row is dropped locally without waiting for a reload.
        AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(R.string.delete_playlist_confirm)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    DataProvider.get().deletePlaylist(playlistId);
                    removeListedPlaylist(playlistId);
                    if (adapter != null) adapter.notifyDataSetChanged();
                })
                .setNegativeButton(R.string.cancel, null).show());
    }

    void renamePlaylist(final String playlistId, String title) {
        // The keyboard is toggled when the dialog opens and again on either button, to keep the
        // toggles balanced.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        final EditText field = view.findViewById(R.id.edit_field);
        field.setText(title);
        field.setSelected(true);
        toggleKeyboard();
        field.requestFocus();
        AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.rename_playlist)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    toggleKeyboard();
                    String text = field.getText().toString().trim();
                    // Text that is blank after trimming is ignored, so the title stays unchanged.
                    if (ValidationUtils.present(text)) {
                        for (int i = 0; i < playlists.size(); i++) {
                            if (playlists.get(i).id.equals(playlistId)) {
                                playlists.get(i).title = text;
                                break;
                            }
                        }
                        // The local title is updated and shown before the rename is sent to
                        // ChangesManager.
                        adapter.notifyDataSetChanged();
                        ChangesManager.get().renamePlaylist(playlistId, text);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> toggleKeyboard())
                .setView(view).show());
    }
}
