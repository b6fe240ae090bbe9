/*
 * Shows the user's favourite tracks in a single-column list with a text filter, pull-to-refresh
 * and tap-to-play. onCreateView binds the layout views, then wires the model, adapter, refresh
 * listener and filter watcher. onResume registers a local broadcast receiver and asks DataProvider
 * for favourites from database and network, and onPause unregisters it. Results arrive later as
 * DATA_ARRIVED broadcasts. The receiver loads them into the shared FilteredDataAdapterModel,
 * switches the empty and message views, and installs the click handlers. The adapter and the
 * filter watcher both read and write that same model, so it holds the tracks and the filter text
 * together.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.adapters.recycler.FilteredDataAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.dialog.bottomsheet.TrackBottomSheet;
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
 * Fragment that displays the user's favourite tracks.
 */
public class MySongsFragment extends BaseFragment implements PagerListener {

    /**
     * Model holding the (filterable) favourite tracks
     */
    FilteredDataAdapterModel mFilteredDataAdapterModel;
    /**
     * FilteredDataAdapter object to populate data in RecyclerView as a list
     */
    FilteredDataAdapter aFilteredDataAdapter;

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


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_music, container, false);
        // Binding has to come before bindViews, which dereferences the bound fields straight away.
        ButterKnife.bind(this, rootView);
        bindViews();
        return rootView;
    }

    /**
     * Registers the listener, data adapter, etc.
     */
    private void bindViews() {
        getArguments();
        // The filter row is always shown on this screen.
        rlFilter.setVisibility(View.VISIBLE);
        // MODE_TRACK makes the model hold tracks, and the adapter built below renders from this
        // same model instance.
        mFilteredDataAdapterModel = new FilteredDataAdapterModel(rvFavourite, FilteredDataAdapterModel.MODE_TRACK);
        // A span count of 1 with vertical orientation lays the grid out as a plain one-column
        // list.
        GridLayoutManager aGridLayoutManager = new GridLayoutManager(getActivity(), 1,
                RecyclerView.VERTICAL, false);
        rvFavourite.setLayoutManager(aGridLayoutManager);
        aFilteredDataAdapter = new FilteredDataAdapter(getActivity(),
                mFilteredDataAdapterModel);
        rvFavourite.setAdapter(aFilteredDataAdapter);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // A pull asks for favourites from the network only. The spinner is stopped in
        // dataReceiver, which clears it on every DATA_ARRIVED broadcast.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            DataProvider.get().requestFavouriteTracks("network");
        });

        etFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Not used
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit with the whole current text; an empty field is passed on
                // as "". Clearing the field in code also lands here.
                mFilteredDataAdapterModel.setFilterText(s.length() == 0 ? "" : s.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before requestData so the receiver is already in place when the answer
        // broadcast is delivered. Each registration must be matched by the unregister in onPause,
        // using the same receiver instance.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
                new IntentFilter("no.rensavo.DATA_ARRIVED"));
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts sent while the fragment is paused are not seen. For that reason onResume
        // requests the data again.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
    }

    /**
     * Handles every "no.rensavo.DATA_ARRIVED" broadcast and dispatches on the "DataType" extra.
     */
    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        // Runs for every DATA_ARRIVED broadcast. Only two DataType values are acted on: the
        // favourite-tracks answer and a single-track update; any other value falls through with no
        // effect.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the spinner before the view check and before the DataType is matched, so any
            // arriving broadcast ends a pull-to-refresh.
            swipeRefreshLayout.setRefreshing(false);
            // Once the view is destroyed the bound fields no longer belong to a live layout, so
            // nothing more is done.
            if (getView() == null) {
                return;
            }

            String dataType = intent.getStringExtra("DataType");
            if (dataType.equals("RequestV2FavouriteTracks")) {
                if (getActivity() == null) { return; }
                // The host must be a BaseActivity, or this cast throws ClassCastException. Its own
                // refresh indicator is ended only when it is running.
                if (((BaseActivity) getActivity()).isRefreshing()) {
                    ((BaseActivity) getActivity()).endRefresh();
                }
                V2Result result = (V2Result) intent.getParcelableExtra("V2ApiResult");
                // When data is null and sync is not possible, the no-sync warning is shown. When
                // data is null but sync is possible, the views stay as they were.
                if (result.data == null) {
                    if (!NetworkManager.get().canSync()) {
                        ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                }
                else {
                    txtMessage.setVisibility(View.GONE);
                    // result.data is passed as a raw List, so the model receives whatever element
                    // type the answer carried.
                    mFilteredDataAdapterModel.setTracks((List) result.data);
                    // The count is read after setTracks, so it reflects the new result. For
                    // example, zero favourites shows rlEmpty, and any positive count hides it.
                    if (mFilteredDataAdapterModel.getTracksCount() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                    }

                    // Clearing the field fires afterTextChanged with "", so each new result starts
                    // with no filter.
                    etFilter.setText("");
                    // A fresh listener is set on each result. Only the track tap and the track
                    // long-press do anything; the other callbacks are empty or return false.
                    aFilteredDataAdapter.setOnItemClickListener(new FilteredDataAdapter.OnItemClickListener() {
                        @Override
                        public void onAlbumClicked(AlbumInfo aAlbum) {}

                        @Override
                        public void onArtistClicked(Artist aArtist) {}

                        @Override
                        public void onTrackClicked(Track track, int position, View view) {
                            PlaybackController playbackController;
                            playbackController = PlaybackController.get();
                            // The tapped position is used as an index into the list getTracks
                            // returns, so both must describe the same row order.
                            playbackController.playTrackConfig(mFilteredDataAdapterModel.getTracks(),
                                    PlaybackController.HowPlay.PLAY_NOW, position, 0L, null);
                        }

                        @Override
                        public void onPlaylistClicked(PlaylistInfo aPlaylist) {

                        }

                        @Override
                        public boolean onAlbumLongClicked(AlbumInfo albumInfo, View view) {
                            return false;
                        }

                        @Override
                        public boolean onArtistLongClicked(Artist artist, View view) {
                            return false;
                        }

                        @Override
                        public boolean onTrackLongClicked(Track track, View view) {
                            // When the sheet reports an unfavourite, the track is removed from the
                            // model without a new request. When it reports IS_VISITOR, a blur
                            // dialog is shown instead.
                            TrackBottomSheet trackBottomSheet = new TrackBottomSheet();
                            trackBottomSheet.setTrack(track);
                            trackBottomSheet.setUpdateListener((status,value) -> {
                                if (status == TrackBottomSheet.CLICK_UNFAVOURITE) {
                                    mFilteredDataAdapterModel.remove(track);
                                } else if (status == TrackBottomSheet.IS_VISITOR) {
                                    AlertDialogContextMenu.createBlurDialog(getActivity());
                                }
                            });
                            trackBottomSheet.show(getActivity().getSupportFragmentManager(), "BottomSheet Fragment");
                            // Returning false tells the adapter the long-press was not consumed.
                            return false;
                        }

                        @Override
                        public boolean onPlaylistLongClicked(PlaylistInfo aPlaylist, View view) {
                                return false;
                        }
                    });
                }
            }
            else if (dataType.equals("GetTrackV2")) {
                // Redraw the list rows after a track update
                if (aFilteredDataAdapter != null)
                    aFilteredDataAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void requestData() {
        // rlEmpty is hidden while the request is pending, so the previous empty state does not
        // linger. The receiver shows it again if the new count is zero.
        DataProvider.get().requestFavouriteTracks("db_and_network");
        rlEmpty.setVisibility(View.GONE);
    }


    /**
     * Asks for confirmation first. On OK it deletes the playlist and reloads the favourites;
     * Cancel has no listener, so it only dismisses the dialog.
     */
    void deletePlaylist(String playlistId) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(R.string.delete_playlist_confirm)
                .setPositiveButton(R.string.ok, (dial, which) -> {
                    DataProvider.get().deletePlaylist(playlistId);
                    requestData();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Called after show(), once the dialog's views exist.
        AlertDialogContextMenu.updateColors(dialog);

    }


    /**
     * The edit field starts out holding the current name. The keyboard is toggled on opening and
     * again on both OK and Cancel, so each way out toggles it back.
     */
    void renamePlaylist(String playlistId, String currentName) {
        final View viewContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_text, null);
        final EditText editText = viewContent.findViewById(R.id.edit_field);
        editText.setText(currentName);
        editText.setSelected(true);
        toggleKeyboard();
        editText.requestFocus();
        AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                BeatApp.config().getDialogThemeId())
                .setTitle(R.string.rename_playlist)
                .setPositiveButton(R.string.ok, (dial, which) -> {
                    toggleKeyboard();
                    // The name is trimmed. A value that fails ValidationUtils.present returns
                    // early, so no rename is sent and no reload happens.
                    String value = editText.getText().toString().trim();
                    if (!ValidationUtils.present(value))
                        return;
                    ChangesManager.get().renamePlaylist(playlistId, value);
                    MySongsFragment.this.requestData();
                })
                .setNegativeButton(R.string.cancel, (dial, which) -> {
                    toggleKeyboard();
                })
                .setView(viewContent)
                .show();
        AlertDialogContextMenu.updateColors(dialog);
    }


    /**
     * Called by the view pager when user changes pages.
     */
    @Override
    public void onPageSelected() {
        // The list is reloaded each time the pager selects this page.
        this.requestData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
