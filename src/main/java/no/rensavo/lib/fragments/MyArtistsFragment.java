/*
 * Shows the user's favourite artists in a one-column list that can be filtered by text, and lets
 * the user open an artist or flip its favourite state from a popup menu. onResume registers
 * dataReceiver for the local "no.rensavo.DATA_ARRIVED" broadcast and then calls requestData, which
 * asks DataProvider for favourite artists from database and network. The answer arrives later
 * through dataReceiver, which fills the shared FilteredDataAdapterModel and sets the adapter's
 * click handlers. The filter box writes into the same model. onPause unregisters the receiver, so
 * replies broadcast while the fragment is paused are not seen here.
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
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.BaseActivity;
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
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class MyArtistsFragment extends BaseFragment implements PagerListener {
    @BindView(R.id.txtMessage)
    TextView txtMessage;
    @BindView(R.id.rvFavourite)
    RecyclerView rvFavourite;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.rlEmpty)
    RelativeLayout rlEmpty;
    @BindView(R.id.etFilter)
    EditText etFilter;
    @BindView(R.id.rlFilter)
    RelativeLayout rlFilter;
    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    /**
     * Holds the artist list and the current filter text and is handed to the adapter, so both the
     * receiver and the filter watcher change the model rather than the adapter.
     */
    FilteredDataAdapterModel mFilteredDataAdapterModel;
    FilteredDataAdapter aFilteredDataAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_music, container, false);
        // Binding must come before bindViews, because bindViews uses the bound fields straight
        // away and would hit null views otherwise.
        ButterKnife.bind(this, v);
        bindViews();
        return v;
    }

    private void bindViews() {
        getArguments();
        rlFilter.setVisibility(View.VISIBLE);

        // The model is created in artist mode over the same RecyclerView the adapter is attached
        // to below.
        mFilteredDataAdapterModel = new FilteredDataAdapterModel(rvFavourite, FilteredDataAdapterModel.MODE_ARTIST);
        // A span count of 1 makes the grid a plain single-column vertical list.
        GridLayoutManager feedLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        rvFavourite.setLayoutManager(feedLayoutManager);
        aFilteredDataAdapter = new FilteredDataAdapter(getActivity(), mFilteredDataAdapterModel);
        rvFavourite.setAdapter(aFilteredDataAdapter);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // Pull-to-refresh reissues the same request; the spinner is stopped again in dataReceiver
        // when any data broadcast arrives.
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
                // An empty field maps to "" and any other text to its string; the filter is
                // reapplied on every edit, including the programmatic clear after fresh data.
                String searchText = s.length() == 0 ? "" : s.toString();
                mFilteredDataAdapterModel.setFilterText(searchText);
            }
        });
    }

    /**
     * Receives every DATA_ARRIVED broadcast while resumed. It stops the swipe spinner for every
     * data type first, then returns if the view is gone, so late broadcasts after the view is torn
     * down do not touch the layout.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            swipeRefreshLayout.setRefreshing(false);
            if (getView() == null) return;
            // We've got our data

            if (intent.getStringExtra("DataType").equals("GetFavouriteArtists")) {
                if(getActivity()==null) return;
                // Also ends the host activity's own refresh indicator when it is still running.
                if ((((BaseActivity) getActivity()).isRefreshing())) {
                    ((BaseActivity) getActivity()).endRefresh();
                }
                V2Result v2Result = intent.getParcelableExtra("V2ApiResult");
                // A null payload means no artist list came back; the no-sync warning is shown only
                // when NetworkManager reports that syncing is not possible, and the current list
                // is left unchanged.
                if (v2Result.data == null) {
                    if (!NetworkManager.get().canSync()) {
                        ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                } else {
                    txtMessage.setVisibility(View.GONE);
                    // The payload is cast as a raw List and replaces the model's artists.
                    mFilteredDataAdapterModel.setArtists((List) v2Result.data);
                    // The empty panel is shown only when the new list has no artists, for example
                    // when the user has no favourites.
                    if (mFilteredDataAdapterModel.getArtistsCount() == 0) rlEmpty.setVisibility(View.VISIBLE);
                    else rlEmpty.setVisibility(View.GONE);
                    // Clearing the filter fires afterTextChanged, which sets the filter to "", so
                    // each fresh load shows the whole list.
                    etFilter.setText("");
                    // The listener is set again on every successful load; only artist taps and
                    // artist long presses act, the other callbacks do nothing or return false.
                    aFilteredDataAdapter.setOnItemClickListener(new FilteredDataAdapter.OnItemClickListener() {
                        @Override
                        public void onAlbumClicked(final AlbumInfo album) {
                        }

                        @Override
                        public void onTrackClicked(Track track, int index, View v) {

                        }

                        @Override
                        public void onPlaylistClicked(PlaylistInfo playlist) {
                        }

                        @Override
                        public void onArtistClicked(Artist artist) {
                            // The artist screen is opened with the artist id under "ArtistId".
                            Intent artistIntent = new Intent(getActivity(), ArtistActivity.class);
                            artistIntent.putExtra("ArtistId", artist.id);
                            getActivity().startActivity(artistIntent);
                        }

                        @Override
                        public boolean onPlaylistLongClicked(PlaylistInfo playlist, View view) {
                            return false;
                        }

                        @Override
                        public boolean onAlbumLongClicked(final AlbumInfo album, final View view) {
                            return false;
                        }

                        @Override
                        public boolean onTrackLongClicked(Track track, View v) {
                            return false;
                        }

                        @Override
                        public boolean onArtistLongClicked(Artist artist, final View v) {
                            // The long-pressed row is looked up again by id in DataProvider; if it
                            // is not found, false is returned so the long press is not consumed.
                            final Artist realArtist = DataProvider.get().getArtistById(artist.id);
                            if (realArtist == null) return false;
                            // A null favourite flag is treated as false so the unboxing check
                            // further down cannot throw.
                            if(realArtist.isFavourite == null) realArtist.isFavourite = false;
                            final PopupMenu popup = new PopupMenu(getActivity(), v);
                            popup.setOnMenuItemClickListener(item -> {
                                int i = item.getItemId();
                                // For visitors or users without a subscription, any item except
                                // the share entry shows the blur dialog instead of acting. With
                                // the share entry hidden below, every visible item takes this path
                                // for those users.
                                if(i != R.id.albummenu_share_facebook &&
                                        (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())) {
                                    AlertDialogContextMenu.createBlurDialog(getActivity());
                                    return true;
                                } else if (i == R.id.albummenu_unfavorite) {
                                    // Sends the unfavourite change, marks the row's artist object,
                                    // then reloads so the list reflects the server and database
                                    // state.
                                    ChangesManager.get().favouriteArtist(realArtist.id, false);
                                    artist.isFavourite = false;
                                    requestData();
                                    return true;
                                } else if (i == R.id.albummenu_favorite) {
                                    ChangesManager.get().favouriteArtist(realArtist.id, true);
                                    artist.isFavourite = true;
                                    requestData();
                                    return true;
                                } else {
                                    return false;
                                }
                            });
                            // The menu is inflated after the listener is set and before entries
                            // are hidden, since findItem needs the inflated menu.
                            popup.inflate(R.menu.album_menu);
                            // Only the entry that changes the current state is shown: favourite
                            // artists get unfavourite, others get favourite.
                            if (realArtist.isFavourite) {
                                popup.getMenu().findItem(R.id.albummenu_favorite).setVisible(false);
                            } else {
                                popup.getMenu().findItem(R.id.albummenu_unfavorite).setVisible(false);
                            }
                            // Download, remove-download, queue and share entries from the shared
                            // album menu are hidden for artists.
                            popup.getMenu().findItem(R.id.albummenu_download).setVisible(false);
                            popup.getMenu().findItem(R.id.albummenu_remove_download).setVisible(false);
                            popup.getMenu().findItem(R.id.albummenu_add_to_queue).setVisible(false);
                            popup.getMenu().findItem(R.id.albummenu_share_facebook).setVisible(false);
                            popup.show();
                            return true;
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before requestData so a reply broadcast right after the request is
        // not missed.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    @Override
    public void requestData() {
        // Asks for favourites from both database and network; the empty panel is hidden until a
        // reply decides again.
        DataProvider.get().requestFavouriteArtists("db_and_network");
        rlEmpty.setVisibility(View.GONE);
    }

    /**
     * Shows a confirmation dialog; only the positive button deletes the playlist and reloads,
     * cancel just closes.
     */
    void deletePlaylist(final String id) {
        AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(),BeatApp.config().getDialogThemeId()).setTitle(R.string.warning)
                .setMessage(R.string.delete_playlist_confirm).setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                    DataProvider.get().deletePlaylist(id);
                    requestData();
                }).setNegativeButton(R.string.cancel, null).show());
    }

    /**
     * Opens a dialog with an edit field prefilled with the current name; the keyboard is toggled
     * on open and again on either button.
     */
    void renamePlaylist(final String id, final String currentName) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_edit_text, null);
        final EditText edit = dialogView.findViewById(R.id.edit_field);
        edit.setText(currentName);
        edit.setSelected(true);
        toggleKeyboard();
        edit.requestFocus();

        AlertDialogContextMenu.updateColors((new AlertDialog.Builder(getActivity(),BeatApp.config().getDialogThemeId()))
                .setTitle(R.string.rename_playlist)
                .setPositiveButton(R.string.ok, (dialog, whichButton) -> {
                    toggleKeyboard();
                    String name = edit.getText().toString().trim();
                    // The trimmed name is sent only if ValidationUtils.present accepts it, and the
                    // list is reloaded after the rename.
                    if (ValidationUtils.present(name)) {
                        ChangesManager.get().renamePlaylist(id, name);
                        requestData();
                    }
                }).setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
                    toggleKeyboard();
                }).setView(dialogView).show());
    }

    /**
     * Reloads whenever this page becomes the selected one in the pager.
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
