/*
 * Shows the playlists that belong to one group and lets the user open, queue, download, favourite,
 * share, rename, edit or delete them. requestData asks DataProvider for the group by the host
 * activity's groupId, and dataReceiver takes the V2 result, sets the title and refills the
 * inherited playlists list before telling the adapter. syncReceiver is registered only between
 * onResume and onPause; it reloads the group when offline sync finishes. Long presses build a menu
 * whose length selects a type code, and onContextItemSelected maps that code plus the chosen index
 * back to an action. Delete and rename go through confirmation dialogs that also patch the local
 * list.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.BaseTabActivity;
import no.rensavo.lib.activities.GroupsOfPlaylistsActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.adapters.IndexedPlaylistsAdapter;
import no.rensavo.lib.adapters.PlaylistsV2Adapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.model.GroupsOfPlaylists;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class GroupsOfPlaylistsFragment extends BasePlaylistsFragment
{

    /**
     * Handles data broadcasts for this screen; only intents whose DataType is
     * "GetGroupOfPlaylistV2" change the list, and every other type only stops the refresh
     * indicator and hides the progress view.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Starts true and is cleared by any failure condition, so the list is replaced only on
            // a usable result.
            boolean canLoad = true;
            // Runs before the view check so the pull-to-refresh indicator stops even when the
            // fragment's view is already gone.
            mPullToRefreshLayout.setRefreshComplete();

            // The broadcast can arrive after the view is destroyed; every later step looks up
            // views through getView(), so it must stop here.
            if (getView() == null) {
                return;
            }

            getView().findViewById(R.id.rlProgress).setVisibility(View.GONE);

            if (intent.getStringExtra("DataType").equals("GetGroupOfPlaylistV2"))
            {
                V2Result<GroupsOfPlaylists> result = intent.getParcelableExtra("V2ApiResult");

                // An empty playlist array counts as a failure just like a network error or missing
                // data, so the previously shown list is kept rather than cleared.
                if (result.errorRetrofit != null || result.data == null || result.data.playlists == null || result.data.playlists.size() == 0)
                {
                    if (result.errorRetrofit != null)
                    {
                        RuntimeLogger.add(result.errorRetrofit, true);
                    }

                    if (result.webRequestNotExecuted)
                    {
                        RuntimeLogger.add("result.webRequestNotExecuted", true);
                    }

                    // The message is shown only when syncing is not possible; if offline mode is
                    // on, the text is then overwritten with the offline-sync hint, so offline mode
                    // wins over the generic warning.
                    if (!NetworkManager.get().canSync())
                    {
                        ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);

                        if (NetworkManager.get().inOfflineMode())
                        {
                            ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.pref_offline_sync_toast);
                        }
                    }

                    // Any failure path ends here, including the case where sync is possible and no
                    // message is shown.
                    canLoad = false;
                }

                if (canLoad)
                {
                    // Ends the activity's refresh state only on success; failure paths leave it to
                    // the indicator reset above.
                    if (((BaseActivity) getActivity()).isRefreshing())
                    {
                        ((BaseActivity) getActivity()).endRefresh();
                    }

                    getView().findViewById(R.id.txtMessage).setVisibility(View.GONE);
                    tvTitle.setText(result.data.name);

                    // The list is cleared and refilled in place, so the adapter built over this
                    // list sees the new rows after notifyDataSetChanged.
                    playlists.clear();

                    if (result.data.playlists != null)
                    {
                        playlists.addAll(result.data.playlists);
                    }

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    BroadcastReceiver getDataReceiver()
    {
        return dataReceiver;
    }

    /**
     * Reacts to offline sync events: a finished sync reloads the group from database and network,
     * while a removed track empties the adapter until new data arrives.
     */
    BroadcastReceiver syncReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            OfflineSyncEvent event = intent.getParcelableExtra("OfflineSyncEvent");

            if (event.type == OfflineSyncEvent.TYPE_ALL_FINISHED)
            {
                // Casts the host to GroupsOfPlaylistsActivity to read groupId, so this fragment
                // must be hosted by that activity.
                DataProvider.get().requestGroupOfPlaylists(((GroupsOfPlaylistsActivity) getActivity()).groupId, "db_and_network");

            } else if (event.type == OfflineSyncEvent.TYPE_TRACK_REMOVED)
                if (adapter != null)
                {
                    adapter.clear();
                }
        }
    };

    /**
     * Views from the custom action bar; renamePlaylist declares its own local etTitle that shadows
     * this field.
     */
    EditText etTitle;
    ImageButton ibBack;
    ImageButton ibContextMenu;
    TextView tvTitle;

    /**
     * Requests the group from both database and network and shows the progress view; dataReceiver
     * hides it again when the result arrives.
     */
    @Override
    public void requestData()
    {
        DataProvider.get().requestGroupOfPlaylists(((GroupsOfPlaylistsActivity) getActivity()).groupId, "db_and_network");

        getView().findViewById(R.id.rlProgress).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.rlEmpty).setVisibility(View.GONE);
    }

    /**
     * Tab index that onContextItemSelected compares against when the host is a tab activity.
     */
    @Override
    int getPlaylistsTabIndex()
    {
        return 1;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);

        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        // The list's grandparent must be a RelativeLayout whose layout params are
        // FrameLayout.LayoutParams, otherwise the casts below throw ClassCastException.
        listView = rootView.findViewById(R.id.listView);

        // Gives the list's container a top margin equal to the action_bar_default_height_beat
        // dimension, leaving that much space above the list.
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) ((RelativeLayout) listView.getParent().getParent()).getLayoutParams();
        p.setMargins(0, (int) this.getResources().getDimension(R.dimen.action_bar_default_height_beat), 0, 0);
        ((RelativeLayout) listView.getParent().getParent()).setLayoutParams(p);

        listView.setFastScrollEnabled(true);
        // The clicked position is used directly as an index into playlists, so list rows must line
        // up one to one with that list.
        listView.setOnItemClickListener((parent, clicked, position, id) ->
        {
            Intent playlistIntent = new Intent(getActivity(), PlaylistActivity.class);
            playlistIntent.putExtra("PlaylistId", playlists.get(position).id);
            startActivity(playlistIntent);
        });
        // Builds a dialog menu whose size encodes which actions apply. The base size is 3 with
        // social features or 2 without; a writable playlist adds 3, a read-only one adds 1, and
        // the playlist with id "1" adds nothing. Example: social on and writable gives 3 + 3 = 6
        // entries handled as type 2; social off and read-only gives 2 + 1 = 3 entries handled as
        // type 3.
        listView.setOnItemLongClickListener((parent, clicked, position, id) ->
        {
            PlaylistInfo playlistInfo = DataProvider.get().getPlaylistInfoById(playlists.get(position).id);
            // Ignores the press when DataProvider has no cached info for this playlist id,
            // returning false so the press is not consumed.
            if (playlistInfo == null) return false;

            final int contextMenuType;
            if (BeatApp.solver().socialEnabled())
                contextMenuType = 3;
            else
                contextMenuType = 2;

            int length;

            if (!playlistInfo.id.equals("1"))
            {
                if (playlistInfo.writePermission)
                {
                    length = contextMenuType + 3;
                } else
                {
                    length = contextMenuType + 1;
                }
            } else
            {
                length = contextMenuType;
            }

            CharSequence[] items = new CharSequence[length];

            if (items.length > 0)
            {
                // Five or six entries come only from writable playlists; the sixth (share) appears
                // only when the base size was 3.
                if (items.length >= 5)
                {
                    items[0] = getResources().getString(R.string.menu_add_to_queue);
                    items[1] = getResources().getString(R.string.edit);
                    items[2] = getResources().getString(R.string.rename);
                    items[3] = getResources().getString(R.string.delete);
                    items[4] = playlistInfo.isAutoLoad ? getResources().getString(R.string.trackmenu_remove_download) : getResources().getString(R.string.trackmenu_download);
                    if (items.length == 6) items[5] = getResources().getString(R.string.menu_share_facebook);

                    // Each dialog passes its type code so onContextItemSelected can read the
                    // chosen index with the same layout the menu was built with.
                    AlertDialogContextMenu.newInstance(items, (dialog, which) -> onContextItemSelected(position, which, 2)).show(getChildFragmentManager(), "ContextMenu");
                } else if (items.length == 4)
                {
                    items[0] = getResources().getString(R.string.menu_add_to_queue);
                    items[1] = playlistInfo.isAutoLoad ? getResources().getString(R.string.trackmenu_remove_download) : getResources().getString(R.string.trackmenu_download);
                    items[2] = playlistInfo.isFavourite ? getResources().getString(R.string.trackmenu_remove_from_favourites) : getResources().getString(R.string.trackmenu_add_to_favourites);
                    items[3] = getResources().getString(R.string.menu_share_facebook);

                    // Exactly four entries come from a read-only playlist with social features, so
                    // share is at index 3 and favourite toggling at index 2.
                    AlertDialogContextMenu.newInstance(items, (dialog, which) -> onContextItemSelected(position, which, 1)).show(getChildFragmentManager(), "ContextMenu");
                } else
                {
                    // Two or three entries: queue and download always, plus share at index 2 when
                    // the array has room for it.
                    items[0] = getResources().getString(R.string.menu_add_to_queue);
                    items[1] = playlistInfo.isAutoLoad ? getResources().getString(R.string.trackmenu_remove_download) : getResources().getString(R.string.trackmenu_download);
                    if (items.length > 2) items[2] = getResources().getString(R.string.menu_share_facebook);

                    AlertDialogContextMenu.newInstance(items, (dialog, which) -> onContextItemSelected(position, which, 3)).show(getChildFragmentManager(), "ContextMenu");
                }
            }

            return true;
        });

        // The adapter has its own click and long-click callbacks; its long-click opens a popup
        // menu driven by menu item ids instead of indexes.
        adapter = new IndexedPlaylistsAdapter(getActivity(), playlists);

        adapter.setOnItemClickListener(new PlaylistsV2Adapter.OnItemClickListener()
        {
            @Override
            public void onPlaylistClicked(PlaylistInfo playlistInfo)
            {
                Intent playlistIntent = new Intent(getActivity(), PlaylistActivity.class);
                playlistIntent.putExtra("PlaylistId", playlistInfo.id);
                startActivity(playlistIntent);
            }

            @Override
            public boolean onPlaylistLongClicked(PlaylistInfo playlistInfo, View view)
            {
                // A null playlist or the id "-1" gets no menu and the press is not consumed.
                if (playlistInfo == null || playlistInfo.id.equals("-1"))
                {
                    return false;
                }

                final PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.setOnMenuItemClickListener(item ->
                {
                    // Handle item selection
                    int itemId = item.getItemId();
                    // Add-to-queue, favourite, unfavourite and share report the click as handled
                    // by returning true.
                    if (itemId == R.id.playlistmenu_add_to_queue)
                    {
                        PlaybackController.get().addPlaylistToQueue(playlistInfo.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
                        return true;
                    } else if (itemId == R.id.playlistmenu_favorite)
                    {
                        // Favouriting is sent through ChangesManager and the group is reloaded so
                        // the row reflects the new state.
                        ChangesManager.get().favouritePlaylist(playlistInfo.id, true);
                        requestData();
                        return true;
                    } else if (itemId == R.id.playlistmenu_unfavorite)
                    {
                        ChangesManager.get().favouritePlaylist(playlistInfo.id, false);
                        requestData();
                        return true;
                    } else if (itemId == R.id.playlistmenu_share_facebook)
                    {
                        publishPlaylist(playlistInfo.id);
                        return true;
                    } else if (itemId == R.id.playlistmenu_delete)
                    {
                        deletePlaylist(playlistInfo.id);

                    }if (itemId == R.id.playlistmenu_rename)
                    {
                        renamePlaylist(playlistInfo.id, playlistInfo.title);

                    } else if (itemId == R.id.playlistmenu_edit)
                    {
                        Intent playlistIntent = new Intent(getActivity(), PlaylistActivity.class);
                        playlistIntent.putExtra("PlaylistId", playlistInfo.id);
                        playlistIntent.putExtra("Edit", true);
                        startActivity(playlistIntent);
                    }

                    return false;
                });

                MenuInflater inflater2 = popup.getMenuInflater();
                inflater2.inflate(R.menu.playlist_context_menu, popup.getMenu());

                // Writable playlists hide both favourite options; read-only ones hide edit, rename
                // and delete and keep only the favourite option that matches the current state.
                if (playlistInfo.writePermission)
                {
                    popup.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                    popup.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);
                } else
                {
                    popup.getMenu().findItem(R.id.playlistmenu_edit).setVisible(false);
                    popup.getMenu().findItem(R.id.playlistmenu_rename).setVisible(false);
                    popup.getMenu().findItem(R.id.playlistmenu_delete).setVisible(false);

                    if (playlistInfo.isFavourite)
                    {
                        popup.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                    } else
                    {
                        popup.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);
                    }
                }

                popup.show();

                return true;
            }
        });

        adapter.setShowDownloadIndicator(false);

        listView.setAdapter(adapter);

        restoreListState();

        // Inflates a custom action bar with the group title, a back button and a context button,
        // then installs it on the support action bar.
        View customActionBarView = inflater.inflate(R.layout.action_bar_playlist, null);

        tvTitle = customActionBarView.findViewById(R.id.tvTitle);
        etTitle = customActionBarView.findViewById(R.id.etTitle);

        ibBack = customActionBarView.findViewById(R.id.ibBack);
        // Back finishes the whole host activity rather than popping the fragment.
        ibBack.setOnClickListener(v -> getActivity().finish());

        // INVISIBLE keeps the button's space in the layout, so the title keeps its position even
        // though this screen offers no menu there.
        ibContextMenu = customActionBarView.findViewById(R.id.ibContextMenu);
        ibContextMenu.setVisibility(View.INVISIBLE);

        // The first display-options call clears every flag, including custom view display, and the
        // next call turns custom view display back on, leaving only the custom view shown. The
        // custom view's parent is then cast to Toolbar, and its insets and padding are zeroed so
        // the view can span the full width.
        androidx.appcompat.app.ActionBar.LayoutParams params = new androidx.appcompat.app.ActionBar.LayoutParams(
                androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT, androidx.appcompat.app.ActionBar.LayoutParams.MATCH_PARENT);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(customActionBarView, params);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayOptions(0, androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowCustomEnabled(true);

        ((Toolbar) customActionBarView.getParent()).setContentInsetsAbsolute(0, 0);
        ((Toolbar) customActionBarView.getParent()).setPadding(0, 0, 0, 0);
    }

    /**
     * Registered on the local broadcast manager before super.onResume and removed in onPause, so
     * sync events reach this fragment only while it is resumed.
     */
    @Override
    public void onResume()
    {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(syncReceiver, new IntentFilter("no.rensavo.OFFLINE_SYNC"));
        super.onResume();
    }

    @Override
    public void onPause()
    {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(syncReceiver);
        super.onPause();
    }

    /**
     * Pull-to-refresh asks with source "network" instead of "db_and_network"; dataReceiver's
     * setRefreshComplete call stops the indicator.
     */
    @Override
    public void onRefreshStarted(View view)
    {
        DataProvider.get().requestGroupOfPlaylists(((GroupsOfPlaylistsActivity) getActivity()).groupId, "network");
    }

    /**
     * Maps a menu index back to an action using the type code chosen when the menu was built: 2
     * for the five- or six-entry menu, 1 for the four-entry menu, 3 for the two- or three-entry
     * menu. Returns false without acting when the host is a tab activity showing a tab other than
     * getPlaylistsTabIndex, and true otherwise.
     */
    public boolean onContextItemSelected(int index, int item, int type)
    {
        if (getActivity() instanceof BaseTabActivity)
        {
            if (((BaseTabActivity) getActivity()).getCurrentTab() != getPlaylistsTabIndex())
            {
                return false;
            }
        }

        // The index was captured when the menu opened, so it must still point at the same playlist
        // when an item is chosen.
        final PlaylistInfo playlist = playlists.get(index);

        // Index layout: 0 queue, 1 edit, 2 rename, 3 delete, 4 download toggle, 5 share.
        if (type == 2)
        {
            if (item == 5)
            {
                publishPlaylist(playlist.id);
            } else if (item == 6)
            {
                ChangesManager.get().favouritePlaylist(playlist.id, !playlist.isFavourite);
                playlist.isFavourite = !playlist.isFavourite;

            } else if (item == 4)
            {
                // The download toggle removes the row at the captured index once DataProvider
                // calls back, then refreshes the adapter.
                DataProvider.get().usePlaylistAutoload(playlist.id, (result) ->
                {
                    playlists.remove(index);
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else if (item == 3)
            {
                deletePlaylist(playlist.id);

            } else if (item == 2)
            {
                renamePlaylist(playlist.id, playlist.title);

            } else if (item == 1)
            {
                Intent playlistIntent = new Intent(getActivity(), PlaylistActivity.class);
                playlistIntent.putExtra("PlaylistId", playlist.id);
                playlistIntent.putExtra("Edit", true);
                startActivity(playlistIntent);
            } else if (item == 0)
            {
                PlaybackController.get().addPlaylistToQueue(playlist.id, "db", BroadcastAction.CustomAction.PLAY_LATER);
            }

        } else if (type == 1)
        {
            // Index layout: 0 queue, 1 download toggle, 2 favourite toggle, 3 share. The favourite
            // flag is flipped locally as well as sent, so the next menu shows the opposite label.
            if (item == 0)
            {
                PlaybackController.get().addPlaylistToQueue(playlist.id, "db", BroadcastAction.CustomAction.PLAY_LATER);
            } else if (item == 1)
            {
                DataProvider.get().usePlaylistAutoload(playlist.id, (result) ->
                {
                    playlists.remove(index);
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else if (item == 2)
            {

                ChangesManager.get().favouritePlaylist(playlist.id, !playlist.isFavourite);
                playlist.isFavourite = !playlist.isFavourite;

            } else if (item == 3)
            {
                publishPlaylist(playlist.id);
            }

        } else if (type == 3)
        {
            // Index layout: 0 queue, 1 download toggle, 2 share when present.
            if (item == 0)
            {
                PlaybackController.get().addPlaylistToQueue(playlist.id, "db", BroadcastAction.CustomAction.PLAY_LATER);
            } else if (item == 1)
            {
                DataProvider.get().usePlaylistAutoload(playlist.id, (result) ->
                {
                    playlists.remove(index);
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else if (item == 2)
            {
                publishPlaylist(playlist.id);
            }
        }

        return true;
    }

    /**
     * Deletes only after the user confirms; the dialog is styled through
     * AlertDialogContextMenu.updateColors with the configured dialog theme.
     */
    void deletePlaylist(String playlistId)
    {
        AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(R.string.delete_playlist_confirm)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                {
                    DataProvider.get().deletePlaylist(playlistId);

                    // Linear search for the first row with this id. If none is found, -1 stays and
                    // the list is left as it is, but the adapter is still notified.
                    int removeIndex = -1;
                    for (int i = 0; i < playlists.size(); i++)
                    {
                        if (playlists.get(i).id.equals(playlistId))
                        {
                            removeIndex = i;
                            break;
                        }
                    }

                    if (removeIndex > -1)
                    {
                        playlists.remove(removeIndex);
                    }

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                })
                .setNegativeButton(R.string.cancel, null).show());
    }

    /**
     * Shows a text dialog prefilled with the current name. The same playlist's title is changed
     * locally first so the list updates at once, then the rename is sent through ChangesManager.
     */
    void renamePlaylist(String playlistId, String originalName)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_edit_text, null);

        EditText etTitle = dialogView.findViewById(R.id.edit_field);
        etTitle.setText(originalName);
        etTitle.setSelected(true);

        // Called here and again on both OK and Cancel, so the soft keyboard shown for editing is
        // toggled back when the dialog is closed through a button.
        toggleKeyboard();

        etTitle.requestFocus();

        AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.rename_playlist)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                {
                    toggleKeyboard();
                    // Input is trimmed, so leading and trailing spaces never reach the stored
                    // title; nothing changes unless ValidationUtils.present accepts the trimmed
                    // text.
                    String value = etTitle.getText().toString().trim();

                    if (ValidationUtils.present(value))
                    {
                        for (int i = 0; i < playlists.size(); i++)
                        {
                            if (playlists.get(i).id.equals(playlistId))
                            {
                                playlists.get(i).title = value;
                                break;
                            }
                        }

                        adapter.notifyDataSetChanged();

                        ChangesManager.get().renamePlaylist(playlistId, value);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) ->
                {
                    toggleKeyboard();
                })
                .setView(dialogView)
                .show());
    }


}
