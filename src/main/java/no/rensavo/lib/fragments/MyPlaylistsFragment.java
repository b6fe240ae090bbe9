/*
 * Shows the user's own and favourite playlists in a three-column, filterable grid, and lets the
 * user open, create, rename, delete, favourite or queue them. Data flows one way: requestData asks
 * DataProvider for the lists, and the result comes back later as a local broadcast that
 * dataReceiver turns into adapter content and click handling. The receiver is registered only
 * between onResume and onPause, so onResume also calls requestData so that a fresh reply lands
 * while it is listening. Each change made from a dialog or menu is followed by requestData, so the
 * grid reloads from the new state.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.adapters.recycler.FilteredDataAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.model.recycler.FilteredDataAdapterModel;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * Also serves as a pager page: onPageSelected reloads the list each time its page is selected.
 */
public class MyPlaylistsFragment extends BaseFragment implements PagerListener {
    @BindView(R.id.tvEmpty)     TextView          tvEmpty;
    @BindView(R.id.rlEmpty)     RelativeLayout    rlEmpty;
    @BindView(R.id.txtMessage)  TextView          txtMessage;
    @BindView(R.id.rvFavourite) RecyclerView      rvFavourite;
    @BindView(R.id.rlFilter)    RelativeLayout    rlFilter;
    @BindView(R.id.etFilter)    EditText          etFilter;
    @BindView(R.id.swipeRefreshLayout)  SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Shared with aFilteredDataAdapter, which is constructed from it; the fragment pushes new
     * playlists and filter text into this model, not into the adapter.
     */
    FilteredDataAdapterModel mFilteredDataAdapterModel;
    FilteredDataAdapter aFilteredDataAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        // Fills the @BindView fields from the inflated view; bindViews must run after this because
        // it uses those fields.
        ButterKnife.bind(this, view);
        bindViews();
        return view;
    }

    private void bindViews() {
        getArguments();

        rlFilter.setVisibility(View.VISIBLE);
        // The model is created in playlist mode and is tied to the same RecyclerView that receives
        // the adapter below.
        mFilteredDataAdapterModel = new FilteredDataAdapterModel(rvFavourite, FilteredDataAdapterModel.MODE_PLAYLIST);
        // Three columns, scrolling vertically, not reversed.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager
                .VERTICAL, false);
        rvFavourite.setLayoutManager(mLayoutManager);
        aFilteredDataAdapter = new FilteredDataAdapter(getActivity(), mFilteredDataAdapterModel);
        rvFavourite.setAdapter(aFilteredDataAdapter);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pull-to-refresh only starts a new request; the spinner is turned off in dataReceiver
        // when any data broadcast arrives.
        swipeRefreshLayout.setOnRefreshListener(() -> requestData());

        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field sets the filter to "", and any other text is passed through as
                // typed, so filtering follows every keystroke.
                mFilteredDataAdapterModel.setFilterText(s.length() == 0 ? "" : s.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver handles broadcasts only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter
                ("no.rensavo.DATA_ARRIVED"));
        // Requested after registering, so the reply cannot be broadcast before the receiver is
        // listening.
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    @Override
    public void requestData() {
        // The result does not come back as a return value; it arrives later through dataReceiver.
        DataProvider.get().requestOwnAndFavouritePlaylists("db_and_network");
        // Hides the empty-state panel while loading; dataReceiver shows it again if the new list
        // is empty.
        rlEmpty.setVisibility(View.GONE);
    }

    /**
     * Handles every DATA_ARRIVED broadcast, but acts only on the GetOwnAndFavouritePlaylists type;
     * any other type only stops the refresh spinner.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            swipeRefreshLayout.setRefreshing(false);
            if (getView() == null) // if layout is not inflated MUST return since nothing can be accessed.
                return;
            String type = intent.getStringExtra("DataType");

            if (type.equals("GetOwnAndFavouritePlaylists")) {
                if (getActivity() == null) {
                    return;
                }
                // Also ends the host activity's refresh state when it is running; the cast
                // requires the host to be a BaseActivity.
                if (((BaseActivity) getActivity()).isRefreshing())
                    ((BaseActivity) getActivity()).endRefresh();
                // The list arrives wrapped in a V2Result under the V2ApiResult extra; a null data
                // field means no list came back.
                V2Result<List<PlaylistInfo>> r = intent.getParcelableExtra("V2ApiResult");
                if (r.data == null)  {
                    // When the network can sync, a null result is ignored and the current grid
                    // stays as it was; the warning appears only when sync is unavailable.
                    if (!NetworkManager.get().canSync()) {
                        ((TextView)getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                    return;
                }
                txtMessage.setVisibility(View.GONE);
                // The playlists are replaced before the count check, so the empty panel reflects
                // the new list; for example, zero playlists shows rlEmpty.
                mFilteredDataAdapterModel.setPlaylists(r.data);
                if (mFilteredDataAdapterModel.getPlaylistsCount() == 0) {
                    rlEmpty.setVisibility(View.VISIBLE);
                } else {
                    rlEmpty.setVisibility(View.GONE);
                }
                // Clearing the filter after each load triggers afterTextChanged, which resets the
                // model's filter to "", so the whole new list is visible.
                etFilter.setText("");
                // The listener is replaced on each arrival; its callbacks close over this
                // fragment, so they use its requestData and dialogs.
                aFilteredDataAdapter.setOnItemClickListener(new FilteredDataAdapter.OnItemClickListener() {
                    @Override
                    public void onPlaylistClicked(PlaylistInfo playlist) {
                        // An id of "-1" marks a tile that is not a real playlist; any other id
                        // opens PlaylistActivity with that id.
                        if (playlist.id.equals("-1")) {
                            // "Create playlist" button.
                            if (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()) {
                                // Visitors and users without a subscription get the blur dialog
                                // instead of the create prompt.
                                AlertDialogContextMenu.createBlurDialog(getActivity());
                            } else {
                                LayoutInflater li = getActivity().getLayoutInflater();
                                View promptsView = li.inflate(R.layout.dialog_edit_text, null);

                                final EditText userInput = promptsView.findViewById(R.id.edit_field);
                                userInput.setHint(R.string.playlist_hint);
                                // toggleKeyboard is called once when the prompt opens and once
                                // more in each button handler, so every path through the dialog
                                // toggles it twice.
                                toggleKeyboard();
                                userInput.requestFocus();

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                                        .setTitle(R.string.create_new_playlist)
                                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                                            toggleKeyboard();
                                            String playlistName = userInput.getText().toString();
                                            // The name goes to ChangesManager exactly as typed,
                                            // and then requestData reloads the grid.
                                            ChangesManager.get().createPlaylist(playlistName);
                                            requestData();
                                        })
                                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                            toggleKeyboard();
                                        })
                                        .setView(promptsView);
                                // show builds and displays the dialog, and the returned dialog is
                                // passed to updateColors to restyle it.
                                AlertDialogContextMenu.updateColors(alertDialogBuilder.show());
                            }
                        } else {
                            Intent i = new Intent(getActivity(), PlaylistActivity.class);
                            i.putExtra("PlaylistId", playlist.id);
                            startActivity(i);
                        }
                    }

                    @Override
                    public boolean onPlaylistLongClicked(final PlaylistInfo plInfo, View view) {
                        // A long press on a null item or on the "-1" tile does nothing and returns
                        // false, leaving the event unconsumed.
                        if (plInfo != null && !plInfo.id.equals("-1")) {
                            PopupMenu popup = new PopupMenu(getActivity(), view);
                            // Returns true for items that act immediately; delete, rename and
                            // unknown items return false.
                            popup.setOnMenuItemClickListener(menuItem -> {
                                if (menuItem.getItemId() == R.id.playlistmenu_add_to_queue) {
                                    // Queues the playlist by its id, with the source "network" and
                                    // the PLAY_LATER action.
                                    PlaybackController.get().addPlaylistToQueue(plInfo.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
                                } else if (menuItem.getItemId() == R.id.playlistmenu_favorite) {
                                    ChangesManager.get().favouritePlaylist(plInfo.id, true);
                                    requestData();
                                } else if (menuItem.getItemId() == R.id.playlistmenu_unfavorite) {
                                    ChangesManager.get().favouritePlaylist(plInfo.id, false);
                                    requestData();
                                } else if (menuItem.getItemId() == R.id.playlistmenu_share_facebook) {
                                    publishPlaylist(plInfo.id);
                                } else if (menuItem.getItemId() == R.id.playlistmenu_delete) {
                                    deletePlaylist(plInfo.id);
                                    return false;
                                } else if (menuItem.getItemId() == R.id.playlistmenu_rename) {
                                    renamePlaylist(plInfo.id, plInfo.title);
                                    return false;
                                } else {
                                    return false;
                                }
                                return true;
                            });
                            popup.inflate(R.menu.playlist_context_menu);
                            // Menu items depend on ownership. Writable playlists keep rename and
                            // delete but lose favourite and unfavourite. Other playlists lose
                            // rename and delete and keep only the one of favourite or unfavourite
                            // that applies; for example, a playlist that is already a favourite
                            // shows only unfavourite. The edit item is hidden in both branches.
                            if (plInfo.writePermission) {
                                popup.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                                popup.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);
                                popup.getMenu().findItem(R.id.playlistmenu_edit).setVisible(false);
                            } else {
                                popup.getMenu().findItem(R.id.playlistmenu_edit).setVisible(false);
                                popup.getMenu().findItem(R.id.playlistmenu_rename).setVisible(false);
                                popup.getMenu().findItem(R.id.playlistmenu_delete).setVisible(false);
                                if (plInfo.isFavourite)
                                    popup.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                                else
                                    popup.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);
                            }
                            popup.show();
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onTrackClicked(Track track, int flatPosition, View view) {
                    }

                    @Override
                    public boolean onTrackLongClicked(Track track, View view) {
                        return false;
                    }

                    @Override
                    public void onArtistClicked(Artist artist) {

                    }

                    @Override
                    public boolean onArtistLongClicked(Artist artist, View view) {
                        return false;
                    }

                    @Override
                    public void onAlbumClicked(AlbumInfo album) {
                    }

                    @Override
                    public boolean onAlbumLongClicked(AlbumInfo album, View view) {
                        return false;
                    }

                });
            }
        }
    };

    /**
     * Asks for confirmation first; only OK deletes through DataProvider and reloads, while cancel
     * just closes the dialog.
     */
    void deletePlaylist(final String playlistId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(R.string.delete_playlist_confirm)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    DataProvider.get().deletePlaylist(playlistId);
                    requestData();
                })
                .setNegativeButton(R.string.cancel, null);
        AlertDialogContextMenu.updateColors(alertDialogBuilder.show());
    }

    /**
     * Prefills the prompt with the current title, so the user edits the name instead of retyping
     * it.
     */
    void renamePlaylist(final String playlistId, final String playlistTitle) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View promptsView = inflater.inflate(R.layout.dialog_edit_text, null);

        final EditText userInput = promptsView.findViewById(R.id.edit_field);
        userInput.setText(playlistTitle);
        userInput.setSelected(true);
        toggleKeyboard();
        userInput.requestFocus();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.rename_playlist)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    toggleKeyboard();
                    String playlistName = userInput.getText().toString().trim();
                    // The trimmed name is sent only when ValidationUtils.present accepts it;
                    // otherwise OK closes the dialog without renaming or reloading.
                    if (ValidationUtils.present(playlistName)) {
                        ChangesManager.get().renamePlaylist(playlistId, playlistName);
                        requestData();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    toggleKeyboard();
                })
                .setView(promptsView);
        AlertDialogContextMenu.updateColors(alertDialogBuilder.show());
    }

    @Override
    public void onPageSelected() {
        // Reloads whenever this page becomes the selected pager page, so switching back to it
        // shows the current playlists.
        requestData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
