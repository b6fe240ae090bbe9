/*
 * Lets the user reorder and remove the tracks of one playlist before submitting the result.
 * onResume registers for arrived data and, when no playlist is held, requests it by the id from
 * the hosting EditPlaylistActivity. The receiver accepts a result only if its id matches
 * requestedId while isDataRequested is set. It then builds a drag-sort list whose adapter holds
 * the playlist's tracks. Submit passes the held playlist to ChangesManager and closes the
 * activity, and cancel drops it and requests a fresh copy.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.EditPlaylistActivity;
import no.rensavo.lib.adapters.PlaylistTracksAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.TempTrackContainer;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.BeatPlaybackParams;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.RuntimeLogger;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public class EditPlaylistFragment extends ListFragment {

    private DragSortController mController;
    private PlaylistTracksAdapter adapter;
    private List<Track> tracks;
    private PlaylistType playlist;
    /**
     * Set before each request and cleared by the first accepted result, so later broadcasts for
     * the same playlist do not rebuild the list and discard edits in progress.
     */
    private boolean isDataRequested = false;
    /**
     * Holds the id of the playlist being edited, and results for any other id are ignored.
     */
    String requestedId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_playlist, container, false);
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
            public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("DataType").equals("GetPlaylistV2")) {
                if (getActivity() == null) {
                    RuntimeLogger.add("Unexpected: EditPlaylistFragment.dataReceiver, getActivity()==null", true);
                    Logger.e(".unexpected    ", "EditPlaylistFragment.dataReceiver, getActivity()==null");
                    return;
                }
                V2Result v2Result = intent.getParcelableExtra("V2ApiResult");
                // On failure the error is logged and submit is hidden, so nothing can be sent
                // without loaded data.
                if ((v2Result.errorRetrofit != null) || (v2Result.data == null)) {

                    if (v2Result.errorRetrofit != null) {
                        RuntimeLogger.add(v2Result.errorRetrofit, true);
                    }
                    if (v2Result.webRequestNotExecuted) {
                        RuntimeLogger.add("result.webRequestNotExecuted", true);
                    }

                    if (!NetworkManager.get().canSync()) {
                        ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                    getView().findViewById(R.id.btnSubmit).setVisibility(View.GONE);

                } else {
                    if (!((PlaylistType) v2Result.data).getId().equals(requestedId)) {
                        return;
                    }
                    if (!isDataRequested)
                        return;

                    isDataRequested = false;
                    getView().findViewById(R.id.txtMessage).setVisibility(View.GONE);
                    getView().findViewById(R.id.btnSubmit).setVisibility(View.VISIBLE);

                    playlist = (PlaylistType) v2Result.data;
                    ((EditPlaylistActivity) getActivity()).getSupportActionBar().setTitle(playlist.getPlaylistInfo().title);

                    tracks = playlist.getTracks();

                    DragSortListView lv = getView().findViewById(android.R.id.list);
                    // One controller acts as both the float view manager and the touch listener,
                    // which lets drags and removals start from row touches.
                    mController = buildController(lv);
                    lv.setFloatViewManager(mController);
                    lv.setOnTouchListener(mController);

                    adapter = new PlaylistTracksAdapter(getActivity(), tracks, true);
                    lv.setAdapter(adapter);
                    // Tapping plays the list in its current, possibly edited order, starting at
                    // the tapped row.
                    lv.setOnItemClickListener((parent, view1, position, id) -> {
                        ArrayList<String> trackIds = new ArrayList<>();
                        for (Track track : adapter.getItems()) {
                            trackIds.add(track.getId());
                        }
                        TempTrackContainer tempTrackContainer = new TempTrackContainer();
                        tempTrackContainer.fillTrackIds(trackIds, null);
                        PlaybackController.HowPlay howPlay = PlaybackController.HowPlay.PLAY_NOW;
                        BeatPlaybackParams params = new BeatPlaybackParams();
                        params.trackContainerId = tempTrackContainer.getId();
                        params.offset = position;
                        params.startPlaying = true;
                        params.trackPosition = 0;
                        params.trackContainerType = 3;
                        PlaybackController.get().playTempTrackContainer(params, tempTrackContainer, howPlay);
                    });

                    // A move is done as remove plus insert. For example, dropping row 0 at 2 turns
                    // [A,B,C] into [B,C] and then [B,C,A].
                    lv.setDropListener((from, to) -> {
                        Track item = (Track) adapter.getItem(from);
                        adapter.remove(item);
                        adapter.insert(item, to);
                    });

                    lv.setRemoveListener(which -> adapter.remove((Track) adapter.getItem(which)));
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        // The playlist is requested only when none is held, so resuming after a pause keeps the
        // edits.
        if (playlist == null) {
            isDataRequested = true;

            DataProvider.get().requestPlaylist(getPlaylistId(), "db_and_network");
        }
        requestedId = getPlaylistId();

        // The buttons get new listeners on every resume. Submit is visible only after a playlist
        // was accepted, so the playlist passed on is normally loaded.
        getView().findViewById(R.id.btnSubmit).setOnClickListener(view -> {
            ChangesManager.get().patchPlaylist(playlist);
            getActivity().finish();
        });
        getView().findViewById(R.id.btnCancel).setOnClickListener(view -> {
            // discard local edits and reload the playlist
            playlist = null;
            getView().findViewById(R.id.btnSubmit).setVisibility(View.GONE);
            isDataRequested = true;
            DataProvider.get().requestPlaylist(getPlaylistId(), "db_and_network");
        });

        // The explanation is shown once, because the stored flag stops it on later resumes.
        if (!UserPrefs.getBoolean("keyEditPlaylistExplanationShown", false)) {
            ((BaseActivity) getActivity()).showSimpleAlertDialog(getString(R.string.edit), getResources().getString(R.string.edit_playlist_description));
            UserPrefs.putBoolean("keyEditPlaylistExplanationShown", true);
        }
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        super.onPause();
    }

    /**
     * Returns "-1" when there is no activity or the activity's id is null.
     */
    String getPlaylistId() {
        if (getActivity()==null) {
            return "-1";
        }
        String id = ((EditPlaylistActivity) getActivity()).getPlaylistId();
        if (id == null) {
            Logger.e(".unexpected    ", "EditPlaylistFragment:getPlaylistId() : parent activity playlistId is null");
            return "-1";
        }
        return id;
    }

    /**
     * Rows are removed by clicking imgRemove and dragged by imgCover, and remove mode 0 is passed
     * to the library as given.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setClickRemoveId(R.id.imgRemove);
        controller.setDragHandleId(R.id.imgCover);
        controller.setRemoveEnabled(true);
        controller.setSortEnabled(true);
        controller.setRemoveMode(0);
        return controller;
    }
}
