/*
 * Shows the user's favourite albums in a filterable three-column grid and reloads them when the
 * fragment resumes, when its pager page is selected, or when the user pulls to refresh.
 * requestData only asks DataProvider for the list. The list arrives later as a local broadcast
 * that dataReceiver handles: it fills the shared FilteredDataAdapterModel, switches the message
 * and empty views, and attaches the click handlers. The receiver is registered in onResume and
 * removed in onPause, so results sent while the fragment is paused are not handled here. The
 * filter field writes its text straight into the same model, and a long press on an album opens
 * its action menu.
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
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.adapters.recycler.FilteredDataAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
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
 * PagerListener lets the hosting pager call onPageSelected, which reloads the list each time this
 * page becomes visible.
 */
public class MyAlbumsFragment extends BaseFragment implements PagerListener {
    @BindView(R.id.txtMessage) TextView txtMessage;
    @BindView(R.id.rvFavourite) RecyclerView rvFavourite;
    /**
     * The adapter and model are created in bindViews, so they are null until onCreateView has run.
     * The adapter is built on this same model instance, which the receiver, the filter field and
     * the album menu later update.
     */
    FilteredDataAdapter aFilteredDataAdapter;
    FilteredDataAdapterModel mFilteredDataAdapterModel;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty) RelativeLayout rlEmpty;
    @BindView(R.id.etFilter) EditText etFilter;
    @BindView(R.id.rlFilter) RelativeLayout rlFilter;
    @BindView(R.id.tvEmpty) TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind must run before bindViews, because bindViews reads the bound view
        // fields.
        View v = inflater.inflate(R.layout.fragment_music, container, false);
        ButterKnife.bind(this, v);
        bindViews();
        return v;
    }

    private void bindViews() {
        getArguments();

        rlFilter.setVisibility(View.VISIBLE);
        // MODE_ALBUM makes the model hold albums; the same model is handed to the adapter below.
        mFilteredDataAdapterModel = new FilteredDataAdapterModel(rvFavourite, FilteredDataAdapterModel.MODE_ALBUM);
        // Three columns, scrolling vertically, not in reverse order.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3,
                RecyclerView.VERTICAL, false);
        rvFavourite.setLayoutManager(gridLayoutManager);
        aFilteredDataAdapter = new FilteredDataAdapter(getActivity(), mFilteredDataAdapterModel);
        rvFavourite.setAdapter(aFilteredDataAdapter);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // A pull-to-refresh only re-requests the data; the spinner is stopped in dataReceiver when
        // a broadcast arrives.
        swipeRefreshLayout.setOnRefreshListener(this::requestData);
        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit updates the model's filter, including clearing the field. The
                // receiver's etFilter.setText("") also passes through here, so each load resets
                // the filter.
                mFilteredDataAdapterModel.setFilterText((s.length() == 0) ? "" : s.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered on the application context's LocalBroadcastManager, and
        // onPause must unregister it on that same instance.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));

        // The request is made after registering, so the receiver is already listening when the
        // reply is sent.
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();

        // This pairs with the registration in onResume; without it, the receiver would keep
        // touching views of a paused or destroyed fragment.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }


    /**
     * Receives every "no.rensavo.DATA_ARRIVED" broadcast but acts only on those whose DataType is
     * GetFavouriteAlbums.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The spinner is stopped first, for every data type, even when the view is already
            // gone.
            swipeRefreshLayout.setRefreshing(false);
            if (getView() == null) return;
            if (intent.getStringExtra("DataType").equals("GetFavouriteAlbums")) {
                if (getActivity() == null)
                    return;
                // Ends the host activity's own refresh indicator if one is running; this assumes
                // the host is a BaseActivity.
                if (((BaseActivity) getActivity()).isRefreshing()) {
                    ((BaseActivity) getActivity()).endRefresh();
                }

                V2Result result = intent.getParcelableExtra("V2ApiResult");

                // With no data, the grid keeps its previous contents. The warning appears only
                // when NetworkManager reports that syncing is not possible.
                if (result.data == null) {
                    if (!NetworkManager.get().canSync()) {
                        ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                } else {
                    txtMessage.setVisibility(View.GONE);
                    // For this data type, the payload is cast unchecked to a list of albums.
                    mFilteredDataAdapterModel.setAlbums((List<AlbumInfo>) result.data);
                    // The empty view appears only for a loaded list of zero albums; requestData
                    // hid it beforehand.
                    if (mFilteredDataAdapterModel.getAlbumsCount() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                    }
                    // Clearing the filter runs afterTextChanged, which resets the model's filter
                    // to "", so the fresh list is shown unfiltered.
                    etFilter.setText("");
                    // The listener is replaced on every successful load. Only the album callbacks
                    // do anything; the artist, playlist and track ones are no-ops.
                    aFilteredDataAdapter.setOnItemClickListener(new FilteredDataAdapter.OnItemClickListener() {
                        @Override
                        public void onAlbumClicked(AlbumInfo album) {
                            Intent intent = ArtistAlbumsActivity.getLaunchIntent(getActivity(), album);
                            startActivity(intent);
                        }

                        @Override
                        public boolean onAlbumLongClicked(AlbumInfo albumInfo, View v) {
                            // A detached fragment has no activity for the menu. Returning false
                            // leaves the long press unconsumed.
                            if (!isAdded()) {
                                return false;
                            }
                            // Prefer the locally stored album, if any
                            AlbumInfo checkDbInstance = DataProvider.get().getAlbumInfoById(albumInfo.id);
                            // The database copy replaces the adapter's copy, so the favourite
                            // state checked below comes from local data.
                            if (checkDbInstance != null) {
                                albumInfo = checkDbInstance;
                            }

                            PopupMenu contextAlbum = new PopupMenu(getActivity(), v);
                            // This copy exists because albumInfo is reassigned above and cannot be
                            // captured by the lambda.
                            AlbumInfo album = albumInfo;
                            contextAlbum.setOnMenuItemClickListener(item -> {
                                int id = item.getItemId();
                                // For visitors or users without a subscription, every item except
                                // share opens the blur dialog instead and consumes the click.
                                if (id != R.id.albummenu_share_facebook
                                        && (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())) {
                                    AlertDialogContextMenu.createBlurDialog(getActivity());
                                    return true;
                                }
                                if (id == R.id.albummenu_add_to_queue) {
                                    PlaybackController.get().addAlbumToQueue(
                                            album.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
                                    return true;
                                } else if (id == R.id.albummenu_share_facebook) {
                                    publishAlbum(album.id);
                                    return true;
                                } else if (id == R.id.albummenu_unfavorite) {
                                    ChangesManager.get().favouriteRelease(album.id, false);
                                    // The album leaves the grid at once instead of waiting for the
                                    // next reload.
                                    mFilteredDataAdapterModel.remove(album);
                                    return true;
                                } else if (id == R.id.albummenu_favorite) {
                                    ChangesManager.get().favouriteRelease(album.id, true);
                                    return true;
                                } else if (id == R.id.albummenu_download) {
                                    // Both download items call useAlbumAutoload with the album.
                                    // Which one the menu shows depends on hasAlbumAutoload below.
                                    DataProvider.get().useAlbumAutoload(album);
                                    return true;
                                } else if (id == R.id.albummenu_remove_download) {
                                    DataProvider.get().useAlbumAutoload(album);
                                    return true;
                                }
                                return false;
                            });
                            // Only one item of each pair stays visible: favourite or unfavourite,
                            // and download or remove download.
                            contextAlbum.inflate(R.menu.album_menu);
                            if (albumInfo.isFavourite) {
                                contextAlbum.getMenu().findItem(R.id.albummenu_favorite).setVisible(false);
                            } else {
                                contextAlbum.getMenu().findItem(R.id.albummenu_unfavorite).setVisible(false);
                            }
                            if (BeatDB.get().hasAlbumAutoload(albumInfo.id)) {
                                contextAlbum.getMenu().findItem(R.id.albummenu_download).setVisible(false);
                            } else {
                                contextAlbum.getMenu().findItem(R.id.albummenu_remove_download).setVisible(false);
                            }
                            contextAlbum.show();
                            return true;
                        }

                        @Override
                        public void onArtistClicked(Artist artist) {
                            return;
                        }

                        @Override
                        public boolean onArtistLongClicked(Artist artist, View v) {
                            return false;
                        }

                        @Override
                        public void onPlaylistClicked(PlaylistInfo playlist) {
                            return;
                        }

                        @Override
                        public boolean onPlaylistLongClicked(PlaylistInfo playlist, View v) {
                            return false;
                        }

                        @Override
                        public void onTrackClicked(Track track, int position, View v) {
                            return;
                        }

                        @Override
                        public boolean onTrackLongClicked(Track track, View view) {
                            return false;
                        }
                    });
                }
            }
        }
    };

    @Override
    public void requestData() {
        // The result does not come back from this call. It arrives as a "no.rensavo.DATA_ARRIVED"
        // broadcast with DataType "GetFavouriteAlbums", which dataReceiver handles. The empty view
        // stays hidden until that result says the list is empty.
        DataProvider.get().requestFavouriteAlbums("db_and_network");
        rlEmpty.setVisibility(View.GONE);
    }


    /**
     * Handles a playlist context choice by index: 0 queues the playlist, 1 toggles its favourite
     * state, 2 publishes it. Indices 0 and 1 are blocked for visitors and users without a
     * subscription; any other index does nothing but still returns true.
     */
    public boolean onContextItemSelected(PlaylistInfo info, int item) {
        if (item < 2 && (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())) {
            AlertDialogContextMenu.createBlurDialog(getActivity());
            return true;
        }
        if (item == 0) {
            PlaybackController.get().addPlaylistToQueue(info.id,
                    "network", BroadcastAction.CustomAction.PLAY_LATER);
        } else if (item == 1) {
            // Flips the current favourite state, then reloads.
            ChangesManager.get().favouritePlaylist(info.id, !info.isFavourite);
            requestData();
        } else if (item == 2) {
            publishPlaylist(info.id);
        }
        return true;
    }

    /**
     * The playlist is deleted and the list reloaded only when the user confirms with OK; Cancel
     * just closes the dialog.
     */
    void deletePlaylist(String id) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(R.string.delete_playlist_confirm)
                .setPositiveButton(R.string.ok, (dialog1, which) -> {
                    DataProvider.get().deletePlaylist(id);
                    requestData();
                })
                .setNegativeButton(R.string.cancel, null).show();
        // Colours are applied after show(), once the dialog exists.
        AlertDialogContextMenu.updateColors(dialog);
    }

    /**
     * Opens a rename dialog prefilled with the current name. The keyboard is toggled once when the
     * dialog opens and once on either button, to restore its prior state.
     */
    void renamePlaylist(String id, String playlistName) {
        View editTextDialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        EditText text = editTextDialog.findViewById(R.id.edit_field);
        text.setText(playlistName);
        text.setSelected(true);
        toggleKeyboard();
        text.requestFocus();
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                .setTitle(R.string.rename_playlist)
                .setPositiveButton(R.string.ok, (dialog1, which) -> {
                    toggleKeyboard();
                    String newName = text.getText().toString().trim();
                    // The rename and reload happen only when ValidationUtils.present accepts the
                    // trimmed name; for example, "  " trims to "".
                    if (ValidationUtils.present(newName)) {
                        ChangesManager.get().renamePlaylist(id, newName);
                        requestData();
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog12, which) -> {
                    toggleKeyboard();
                }).setView(editTextDialog).show();
        AlertDialogContextMenu.updateColors(dialog);
    }

    /**
     * This reloads on page selection, in addition to the reload in onResume.
     */
    @Override
    public void onPageSelected() {
        requestData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
