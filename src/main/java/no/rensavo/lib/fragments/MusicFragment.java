/*
 * Shows either the user's favourite or downloaded music (albums, playlists and tracks) in a
 * two-column grid, chosen by the "Mode" argument. On resume the fragment registers a local
 * receiver for "no.rensavo.DATA_ARRIVED" and asks DataProvider for data. The answer arrives later
 * as a broadcast whose V2Result fills the shared BatchDataAdapterModel and installs click handlers
 * on the adapter. Long-press menus and dialogs send changes through ChangesManager, DataProvider
 * or PlaybackController, then call requestData so the list reloads through the same broadcast
 * path. Most actions other than sharing are gated on login and subscription state, and bindViews
 * must run before requestData, because requestData reads the model's mode.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.AddToPlaylistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.adapters.recycler.BatchDataAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.BatchData;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.BatchDataAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * As a PagerListener, the fragment reloads its data through onPageSelected each time its page is
 * selected.
 */
public class MusicFragment extends BaseFragment implements PagerListener {

    private static final String ALBUM_LIST_STATE = "albumListState";

    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvFavourite)
    RecyclerView rvFavourite;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;

    /**
     * The model holds the current mode and the last batch of data. The adapter, the span lookup,
     * the receiver and requestData all read this one instance, so it must not be replaced after
     * bindViews.
     */
    BatchDataAdapterModel mBatchDataAdapterModel;
    BatchDataAdapter aBatchDataAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_music, container, false);
        // Binding fills the four @BindView fields from rootView, and it has to happen before
        // bindViews, which uses rvFavourite and swipeRefreshLayout.
        ButterKnife.bind(this, rootView);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        // The arguments bundle is dereferenced directly, and a missing "Mode" key falls back to 1,
        // the favourites list.
        Bundle args = getArguments();
        // mode 1 = favourites, 0 = downloaded
        mBatchDataAdapterModel = new BatchDataAdapterModel(rvFavourite, args.getInt("Mode", 1));

        // Two spans per row, scrolling vertically and not reversed; each item's width comes from
        // the span lookup set below.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, RecyclerView.VERTICAL, false);
        rvFavourite.setLayoutManager(layoutManager);

        //setup adapter
        aBatchDataAdapter = new BatchDataAdapter(getActivity(), mBatchDataAdapterModel);

        //views
        rvFavourite.setAdapter(aBatchDataAdapter);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pulling down re-issues the same request; the spinner is stopped only when the next
        // DATA_ARRIVED broadcast reaches the receiver.
        swipeRefreshLayout.setOnRefreshListener(() -> requestData());

        // The lookup is installed after the adapter, since it asks the adapter for each position's
        // view type.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int visualPos) {
                // The model maps each view type to a span count out of the 2 columns, so a type
                // that returns 2 fills a whole row, while a type that returns 1 sits beside
                // another item.
                return mBatchDataAdapterModel.getSpanSizeByType(aBatchDataAdapter.getItemViewType(visualPos));
            }
        });
    }

    /**
     * One receiver handles both modes and every data type sent on "no.rensavo.DATA_ARRIVED". It is
     * registered only between onResume and onPause.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The spinner stops for every DATA_ARRIVED broadcast, including ones ignored below.
            swipeRefreshLayout.setRefreshing(false);

            // Without a view the bound widgets are no longer usable, so late broadcasts are
            // dropped.
            if(getView() == null){
                return;
            }

            // Only "BatchRequestFavourite" and "offline" replace the list contents; "GetTrackV2"
            // just refreshes the tracks, and any other type is ignored.
            if (    intent.getStringExtra("DataType").equals("BatchRequestFavourite") ||
                    intent.getStringExtra("DataType").equals("offline")) {

                if (getActivity() == null) {
                    return;
                }

                // Each mode accepts only its own data type: for example, with mode 1 an "offline"
                // broadcast returns here, leaving the favourites list untouched.
                if (mBatchDataAdapterModel.getCurrentMode() == 1 && !intent.getStringExtra("DataType").equals("BatchRequestFavourite")) {
                    //in favourite mode only favourite updates are taken
                    return;
                }
                if (mBatchDataAdapterModel.getCurrentMode() == 0 && !intent.getStringExtra("DataType").equals("offline")) {
                    //in download mode only download updates are taken
                    return;
                }

                // The host is assumed to be a BaseActivity, and its own refresh indicator is ended
                // alongside this fragment's.
                if (((BaseActivity) getActivity()).isRefreshing()) {
                    ((BaseActivity) getActivity()).endRefresh();
                }
                V2Result result = intent.getParcelableExtra("V2ApiResult");

                // Success needs both no Retrofit error and non-null data, and the data is then
                // taken to be a BatchData.
                if (result.errorRetrofit == null && result.data != null) {
                    txtMessage.setVisibility(View.GONE);
                    mBatchDataAdapterModel.setBatchData((BatchData) result.data);

                    // An empty batch shows the rlEmpty layout; requestData hides it again before
                    // each new request.
                    if (mBatchDataAdapterModel.getCount() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                    }

                    // The listener is set again on every successful result, replacing the previous
                    // one; its handlers read the model when clicked, so they always see the latest
                    // batch.
                    aBatchDataAdapter.setOnItemClickListener(new BatchDataAdapter.OnItemClickListener() {
                        @Override
                        public void onAlbumClicked(AlbumInfo album) {
                            // Clicks can arrive after the fragment is detached, when getActivity
                            // would return null.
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
                            /* prefer the locally stored album info when there is one */
                            AlbumInfo albumDB = DataProvider.get().getAlbumInfoById(album.id);
                            if (albumDB != null) {
                                album = albumDB;
                            }

                            // The popup is anchored to the long-pressed view.
                            PopupMenu popupMenu = new PopupMenu(getActivity(), view);

                            // The album variable is reassigned above, so a final copy is needed
                            // for the lambda.
                            final AlbumInfo a = album;

                            popupMenu.setOnMenuItemClickListener(item -> {

                                // all ops require a subscription- other than FB share.
                                // render a nagscreen and escape.
                                if (item.getItemId() != R.id.albummenu_share_facebook) {
                                    // A visitor, or a user without a subscription, gets the blur
                                    // dialog, and the click counts as handled, so nothing else
                                    // runs.
                                    if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()) {
                                        AlertDialogContextMenu.createBlurDialog(getActivity());
                                        return true;
                                    }
                                }

                                if (item.getItemId() == R.id.albummenu_add_to_queue) {
                                    // The album is queued to play later, with "network" passed as
                                    // its source.
                                    PlaybackController.get().addAlbumToQueue(a.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
                                    return true;

                                } else if (item.getItemId() == R.id.albummenu_share_facebook) {
                                    publishAlbum(a.id);
                                    return true;

                                } else if (item.getItemId() == R.id.albummenu_unfavorite) {
                                    // After each favourite change, requestData reloads the list so
                                    // the album's new state shows.
                                    ChangesManager.get().favouriteRelease(a.id, false);
                                    requestData();
                                    return true;

                                } else if (item.getItemId() == R.id.albummenu_favorite) {
                                    ChangesManager.get().favouriteRelease(a.id, true);
                                    requestData();
                                    return true;

                                } else if (item.getItemId() == R.id.albummenu_download) {
                                    // After the autoload call, requestData reloads the list so the
                                    // new download state shows.
                                    DataProvider.get().useAlbumAutoload(a);
                                    requestData();
                                    return true;

                                } else if (item.getItemId() == R.id.albummenu_remove_download) {
                                    DataProvider.get().useAlbumAutoload(a);
                                    requestData();
                                    return true;

                                }
                                // Items not matched here are left unconsumed.
                                return false;
                            });

                            // The menu has to be inflated before items can be hidden; only one of
                            // favourite and unfavourite stays visible, according to a.isFavourite.
                            popupMenu.inflate(R.menu.album_menu);
                            if (a.isFavourite) {
                                popupMenu.getMenu().findItem(R.id.albummenu_favorite).setVisible(false);
                            } else {
                                popupMenu.getMenu().findItem(R.id.albummenu_unfavorite).setVisible(false);
                            }

                            // Download state comes from BeatDB's autoload record rather than from
                            // the album object; exactly one of download and remove-download stays
                            // visible.
                            if(BeatDB.get().hasAlbumAutoload(album.id)){
                                popupMenu.getMenu().findItem(R.id.albummenu_download).setVisible(false);
                            }else{
                                popupMenu.getMenu().findItem(R.id.albummenu_remove_download).setVisible(false);
                            }

                            popupMenu.show();

                            return true;
                        }

                        @Override
                        public void onPlaylistClicked(PlaylistInfo pl) {
                            // The entry with id "-1" is the create-playlist tile rather than a
                            // real playlist; any other id opens PlaylistActivity.
                            if (pl.id.equals("-1")) {
                                if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()) {
                                    AlertDialogContextMenu.createBlurDialog(getActivity());

                                } else {
                                    LayoutInflater inflater = getActivity().getLayoutInflater();
                                    // The view is inflated with a null parent, because the dialog
                                    // supplies its own container.
                                    View dialogView = inflater.inflate(R.layout.dialog_edit_text, null);

                                    EditText editText = dialogView.findViewById(R.id.edit_field);
                                    editText.setHint(R.string.playlist_hint);
                                    // toggleKeyboard is called here and again in each button
                                    // handler, pairing the call made when the dialog opens with
                                    // one made when it closes.
                                    toggleKeyboard();
                                    editText.requestFocus();
                                    AlertDialogContextMenu.updateColors((new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.create_new_playlist))
                                            .setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                                                toggleKeyboard();
                                                // The text is passed untrimmed and without
                                                // validation, then the list is reloaded.
                                                ChangesManager.get().createPlaylist(editText.getText().toString());
                                                requestData();
                                            })
                                            .setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
                                                toggleKeyboard();
                                            })
                                            .setView(dialogView).show());
                                }

                            } else {
                                Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                                intent.putExtra("PlaylistId", pl.id);
                                startActivity(intent);
                            }
                        }

                        @Override
                        public boolean onPlaylistLongClicked(PlaylistInfo pl, View view) {
                            // A null entry or the create tile gets no menu, and returning false
                            // leaves the long press unconsumed.
                            if (pl == null) {
                                return false;
                            }
                            if (pl.id.equals("-1")) {
                                return false;
                            }


                            PopupMenu popupMenu = new PopupMenu(getActivity(), view);

                            final PlaylistInfo p = pl;

                            // Unlike the album and track menus, this listener checks no
                            // subscription before acting.
                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {

                                    if (item.getItemId() == R.id.playlistmenu_add_to_queue) {
                                        PlaybackController.get().addPlaylistToQueue(p.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
                                        return true;

                                    } else if (item.getItemId() == R.id.playlistmenu_favorite) {
                                        ChangesManager.get().favouritePlaylist(p.id, true);
                                        requestData();
                                        return true;

                                    } else if (item.getItemId() == R.id.playlistmenu_unfavorite) {
                                        ChangesManager.get().favouritePlaylist(p.id, false);
                                        requestData();
                                        return true;

                                    } else if (item.getItemId() == R.id.playlistmenu_share_facebook) {
                                        publishPlaylist(p.id);
                                        return true;

                                    } else if (item.getItemId() == R.id.playlistmenu_delete) {
                                        // Delete, rename and edit open a dialog or a screen and
                                        // then reach the final return false.
                                        deletePlaylist(p.id);

                                    } else if (item.getItemId() == R.id.playlistmenu_rename) {
                                        renamePlaylist(p.id, p.title);

                                    } else if (item.getItemId() == R.id.playlistmenu_edit) {
                                        Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                                        intent.putExtra("PlaylistId", p.id);
                                        intent.putExtra("Edit", true);
                                        startActivity(intent);
                                    }

                                    return false;
                                }
                            });
                            popupMenu.inflate(R.menu.playlist_context_menu);

                            // A playlist with write permission hides both favourite items;
                            // playlist "1" additionally loses edit, rename and delete.
                            if (p.writePermission) {
                                popupMenu.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                                popupMenu.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);

                                // playlist "1" can not be edited, renamed or deleted
                                if (p.id.equals("1")) {
                                    popupMenu.getMenu().findItem(R.id.playlistmenu_edit).setVisible(false);
                                    popupMenu.getMenu().findItem(R.id.playlistmenu_rename).setVisible(false);
                                    popupMenu.getMenu().findItem(R.id.playlistmenu_delete).setVisible(false);
                                }

                            } else {
                                // A playlist without write permission cannot be changed, so it
                                // offers only one of favourite or unfavourite, according to
                                // p.isFavourite.
                                popupMenu.getMenu().findItem(R.id.playlistmenu_edit).setVisible(false);
                                popupMenu.getMenu().findItem(R.id.playlistmenu_rename).setVisible(false);
                                popupMenu.getMenu().findItem(R.id.playlistmenu_delete).setVisible(false);

                                if (p.isFavourite) {
                                    popupMenu.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                                } else {
                                    popupMenu.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);
                                }
                            }

                            popupMenu.show();

                            return true;
                        }

                        @Override
                        public void onTrackClicked(Track t, int adapterPosition, View view) {

                            if (!isAdded()) {
                                return;
                            }
                            // The whole track list of the model is played, starting at
                            // adapterPosition as the index, with 0L and null as the last two
                            // arguments.
                            PlaybackController.get().playTrackConfig(
                                    mBatchDataAdapterModel.getTracks(),
                                    PlaybackController.HowPlay.PLAY_NOW,
                                    adapterPosition,
                                    0L, null);
                        }

                        @Override
                        public boolean onTrackLongClicked(Track t, View view) {

                            if (!isAdded()) {
                                return false;
                            }

                            PopupMenu popupMenu = new PopupMenu(getActivity(), view);

                            // Final copy of the track for use inside the lambda.
                            final Track track = t;

                            popupMenu.setOnMenuItemClickListener(item -> {

                                // all ops require a subscription- other than FB share.
                                if (item.getItemId() != R.id.trackmenu_share_facebook) {
                                    // Same gate as the album menu: every item except share shows
                                    // the blur dialog to visitors and to users without a
                                    // subscription.
                                    if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()) {
                                        AlertDialogContextMenu.createBlurDialog(getActivity());
                                        return true;
                                    }
                                }

                                if (item.getItemId() == R.id.trackmenu_add_to_playlist) {
                                    Intent intent = new Intent(getActivity(), AddToPlaylistActivity.class);
                                    intent.putExtra("TrackId", track.id);
                                    startActivity(intent);
                                    return true;

                                } else if (item.getItemId() == R.id.trackmenu_share_facebook) {
                                    publishTrack(track.id);
                                    return true;

                                } else if (item.getItemId() == R.id.trackmenu_remove_from_favourites) {
                                    ChangesManager.get().favouriteTrack(track.id, false);
                                    requestData();
                                    return true;

                                } else if (item.getItemId() == R.id.trackmenu_add_to_favourites) {
                                    ChangesManager.get().favouriteTrack(track.id, true);
                                    requestData();
                                    return true;

                                } else if (item.getItemId() == R.id.trackmenu_download) {
                                    // The track is marked for offline use, then the list is
                                    // reloaded; the remove branch below passes false instead.
                                    DataProvider.get().setTrackOffline(getActivity(), track, true, null);
                                    requestData();
                                    return true;

                                } else if (item.getItemId() == R.id.trackmenu_remove_download) {
                                    DataProvider.get().setTrackOffline(getActivity(), track, false, null);
                                    requestData();
                                    return true;

                                }
                                return false;
                            });
                            popupMenu.inflate(R.menu.track_menu);

                            // Favourite state is read from DataProvider, while offline state comes
                            // from the track itself; each pair shows only its applicable item.
                            if (DataProvider.get().isTrackFavourite(track.id)) {
                                popupMenu.getMenu().findItem(R.id.trackmenu_add_to_favourites).setVisible(false);
                            } else {
                                popupMenu.getMenu().findItem(R.id.trackmenu_remove_from_favourites).setVisible(false);
                            }

                            if (track.hasOfflineStatus()) {
                                popupMenu.getMenu().findItem(R.id.trackmenu_download).setVisible(false);
                            } else {
                                popupMenu.getMenu().findItem(R.id.trackmenu_remove_download).setVisible(false);
                            }

                            // These three items do not apply in this list, so they are always
                            // hidden.
                            popupMenu.getMenu().findItem(R.id.trackmenu_remove_from_playlist).setVisible(false);
                            popupMenu.getMenu().findItem(R.id.trackmenu_retry_download).setVisible(false);
                            popupMenu.getMenu().findItem(R.id.trackmenu_explore_album).setVisible(false);

                            popupMenu.show();

                            return true;
                        }
                    });
                } else {
                    // On failure the Retrofit error and a skipped web request are logged, and the
                    // current list stays on screen.
                    if (result.errorRetrofit != null) {
                        RuntimeLogger.add(result.errorRetrofit, true);
                    }
                    if (result.webRequestNotExecuted) {
                        RuntimeLogger.add("result.webRequestNotExecuted", true);
                    }

                    // The sync warning is shown only when NetworkManager reports that it cannot
                    // sync; otherwise no message is shown.
                    if (!NetworkManager.get().canSync()) {
                        txtMessage.setText(R.string.warning_no_sync_available);
                        txtMessage.setVisibility(View.VISIBLE);
                    }
                }
            } else if (intent.getStringExtra("DataType").equals("GetTrackV2")) {
                // Track updates only notify the model; the batch data is not replaced.
                mBatchDataAdapterModel.notifyTracks();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // data broadcasts
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));

        // Every resume reloads, which also makes up for broadcasts missed while paused.
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Broadcasts sent while paused are lost; onResume requests fresh data.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    @Override
    public void requestData() {

        // Mode 1 asks for favourites with "db_and_network"; any other mode asks for downloaded
        // items.
        if (mBatchDataAdapterModel.getCurrentMode() == 1) {
            DataProvider.get().requestFavourite("db_and_network", true);

        } else {
            DataProvider.get().requestDownloaded();
        }

        // The empty layout is hidden until the next result decides whether the batch is empty.
        rlEmpty.setVisibility(View.GONE);
    }

    /**
     * The chosen entry is identified by comparing the adapter's item text with string resources,
     * so the labels must match those resources exactly.
     */
    public boolean onContextItemSelected(AlbumInfo album, int item, ArrayAdapter adapter) {

        // require a subscription for all operations other than FB share.
        if (!adapter.getItem(item).equals(getResources().getString(R.string.menu_share_facebook))) {
            // Every entry other than share needs a logged-in subscriber; anyone else gets the blur
            // dialog.
            if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()) {
                AlertDialogContextMenu.createBlurDialog(getActivity());
                return true;
            }
        }

        if (adapter.getItem(item).equals(getResources().getString(R.string.menu_add_to_queue))) {
            PlaybackController.get().addAlbumToQueue(album.id, "network", BroadcastAction.CustomAction.PLAY_LATER);

        } else if (adapter.getItem(item).equals(getResources().getString(R.string.trackmenu_remove_download)) ||
                adapter.getItem(item).equals(getResources().getString(R.string.trackmenu_download))) {
            // Both download labels lead to the same autoload call with the album id.
            DataProvider.get().useAlbumAutoload(album.id);

        } else if (adapter.getItem(item).equals(getResources().getString(R.string.trackmenu_remove_from_favourites)) ||
                adapter.getItem(item).equals(getResources().getString(R.string.trackmenu_add_to_favourites))) {
            // Favourite state is toggled by negating album.isFavourite, then the list is reloaded.
            ChangesManager.get().favouriteRelease(album.id, !album.isFavourite);
            requestData();

        } else if (adapter.getItem(item).equals(getResources().getString(R.string.menu_share_facebook))) {
            // When sharing, a user without a subscription goes to logout(0) instead of publishing.
            if (!LoginManager.get().hasSubscription()) {
                LoginManager.get().logout(0);
            } else {
                publishAlbum(album.id);
            }
        }
        return true;
    }

    /**
     * Entries are chosen by index: 0 queues the playlist, 1 toggles its favourite state and 2
     * shares it; any other index does nothing and still returns true.
     */
    public boolean onContextItemSelected(PlaylistInfo pl, int item) {

        // queue and favourite require a subscription
        if (item < 2) {
            if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()) {
                AlertDialogContextMenu.createBlurDialog(getActivity());
                return true;
            }
        }

        if (item == 0) {
            PlaybackController.get().addPlaylistToQueue(pl.id, "network", BroadcastAction.CustomAction.PLAY_LATER);

        } else if (item == 1) {
            ChangesManager.get().favouritePlaylist(pl.id, !pl.isFavourite);
            requestData();

        } else if (item == 2) {
            publishPlaylist(pl.id);
        }
        return true;
    }

    /**
     * Deletion runs only from the OK button, followed by a reload; Cancel has no listener and just
     * dismisses the dialog.
     */
    void deletePlaylist(final String playlistId) {
        AlertDialogContextMenu.updateColors((new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId()))
                .setTitle(R.string.warning)
                .setMessage(R.string.delete_playlist_confirm)
                .setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                    DataProvider.get().deletePlaylist(playlistId);
                    requestData();
                })
                .setNegativeButton(R.string.cancel, null).show());

    }

    /**
     * The field starts with the current title; toggleKeyboard pairs as in the create dialog.
     */
    void renamePlaylist(final String playlistId, String title) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_edit_text, null);

        EditText editText = dialogView.findViewById(R.id.edit_field);
        editText.setText(title);
        editText.setSelected(true);
        toggleKeyboard();
        editText.requestFocus();
        AlertDialogContextMenu.updateColors(((new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.rename_playlist))
                .setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                    toggleKeyboard();
                    // The name is trimmed and sent only if ValidationUtils.present accepts it;
                    // otherwise nothing changes and no reload happens.
                    String playlistName = editText.getText().toString().trim();
                    if (ValidationUtils.present(playlistName)) {
                        ChangesManager.get().renamePlaylist(playlistId, playlistName);
                        requestData();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
                    toggleKeyboard();
                }))
                .setView(dialogView).show());

    }

    @Override
    public void onPageSelected() {
        // Selecting this page in the pager reloads its data.
        requestData();
    }
}
