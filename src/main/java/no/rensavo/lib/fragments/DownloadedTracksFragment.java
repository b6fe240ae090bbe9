/*
 * Shows the user's downloaded tracks and lets them play or manage them. The base class is handed
 * dataReceiver. When an "offlineTracks" result arrives, that receiver fills the adapter model,
 * sets the empty view and attaches the row click handlers. A second receiver is registered only
 * between onResume and onPause, and it reloads the list when a modified track is among the shown
 * ones. A tap plays the whole list from the tapped row through a temporary track container. A long
 * press builds a context menu whose labels onContextItemSelected matches back by text.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import java.util.ArrayList;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.AddToPlaylistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.adapters.recycler.TracksAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.model.ListData;
import no.rensavo.lib.model.TempTrackContainer;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.BeatPlaybackParams;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.TrackStatusHelper;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class DownloadedTracksFragment extends NewBaseTracklistFragment {
    /**
     * Supplies dataReceiver to the base tracklist class instead of the class creating its own.
     */
    @Override
    BroadcastReceiver getDataReceiver() {
        return dataReceiver;
    }

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The refresh spinner is stopped before any early return, so it clears even when the
            // broadcast is then ignored.
            swipeRefreshLayout.setRefreshing(false);
            // The broadcast can arrive after the view is gone, and the branches below look up
            // views in it.
            if (getView() == null) {
                return;
            }
            // "offlineTracks" carries the downloaded list, and "GetTrackV2" only triggers a redraw
            // of the existing rows.
            if (intent.getStringExtra("DataType").equals("offlineTracks")) {
                if (getActivity() == null) {
                    return;
                }
                // The activity-level refresh is ended only when one is running.
                if (((BaseActivity) getActivity()).isRefreshing()) {
                    ((BaseActivity) getActivity()).endRefresh();
                }
                ListData listData = intent.getParcelableExtra("V2ApiResult");
                // With no result, the previous list stays as it is, and the warning appears only
                // when syncing is not possible.
                if (listData == null) {
                    if (!NetworkManager.get().canSync()) {
                        ((TextView) getView().findViewById(R.id.txtMessage)).setText(R.string.warning_no_sync_available);
                        getView().findViewById(R.id.txtMessage).setVisibility(View.VISIBLE);
                    }
                } else {
                    txtMessage.setVisibility(View.GONE);
                    // The result's first list goes to the adapter model, and the empty view then
                    // follows the count: 0 tracks shows rlEmpty, and 1 or more hides it.
                    mTracksAdapterModel.setTracks(listData.getFirstList(), true);
                    if (mTracksAdapterModel.getTracksCount() == 0) {
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rlEmpty.setVisibility(View.GONE);
                    }

                    // The listener is set again on every result, and its handlers read the
                    // adapter's tracks at click time.
                    aTracks.setOnItemClickListener(new TracksAdapter.OnItemClickListener() {
                        @Override
                        public void onTrackClicked(Track track, int position) {
                            // A click can reach a detached fragment, and playback setup here
                            // expects an attached one.
                            if (!isAdded()) {
                                return;
                            }
                            playTrack(position);
                        }

                        @Override
                        public boolean onTrackLongClicked(final Track track) {
                            if (!isAdded()) {
                                return false;
                            }
                            // offset is the menu length. The base items are add to playlist,
                            // favourite toggle and remove download, which makes 3, and the share
                            // item makes 4. With the share item enabled and the file missing it
                            // reaches 5.
                            int offset = BeatApp.solver().socialEnabled() ? 4 : 3;
                            // a downloaded track whose file is missing gets an extra "retry download" item
                            if (TrackStatusInformer.getStatus(track.id) == TrackStatusInformer.DOWNLOADED && !TrackStatusHelper.CheckTrackExists(track)) {
                                offset = offset + 1;
                            }
                            final CharSequence[] items = new CharSequence[offset];
                            if (offset > 0) {
                                // The branches build four layouts: 5 has retry and share, 4 with
                                // the share item enabled has share only, 4 without it has retry
                                // only, and otherwise there are just the 3 base items.
                                if (offset == 5) {
                                    items[0] = DownloadedTracksFragment.this.getResources().getString(R.string.trackmenu_add_to_playlist);
                                    // The favourite label follows the track's current state, so
                                    // the same slot adds or removes.
                                    if (DataProvider.get().isTrackFavourite(track.id)) {
                                        items[1] = getResources().getString(R.string.trackmenu_remove_from_favourites);
                                    } else {
                                        items[1] = getResources().getString(R.string.trackmenu_add_to_favourites);
                                    }
                                    items[2] = getResources().getString(R.string.trackmenu_retry_download);
                                    items[3] = getResources().getString(R.string.trackmenu_remove_download);
                                    items[4] = getResources().getString(R.string.menu_share_facebook);
                                } else if (offset == 4 && BeatApp.solver().socialEnabled()) {
                                    items[0] = DownloadedTracksFragment.this.getResources().getString(R.string.trackmenu_add_to_playlist);
                                    if (DataProvider.get().isTrackFavourite(track.id)) {
                                        items[1] = getResources().getString(R.string.trackmenu_remove_from_favourites);
                                    } else {
                                        items[1] = getResources().getString(R.string.trackmenu_add_to_favourites);
                                    }
                                    items[2] = getResources().getString(R.string.trackmenu_remove_download);
                                    items[3] = getResources().getString(R.string.menu_share_facebook);
                                } else if (offset == 4 && !BeatApp.solver().socialEnabled()) {
                                    items[0] = DownloadedTracksFragment.this.getResources().getString(R.string.trackmenu_add_to_playlist);
                                    if (DataProvider.get().isTrackFavourite(track.id)) {
                                        items[1] = getResources().getString(R.string.trackmenu_remove_from_favourites);
                                    } else {
                                        items[1] = getResources().getString(R.string.trackmenu_add_to_favourites);
                                    }
                                    items[2] = getResources().getString(R.string.trackmenu_retry_download);
                                    items[3] = getResources().getString(R.string.trackmenu_remove_download);
                                } else {
                                    items[0] = DownloadedTracksFragment.this.getResources().getString(R.string.trackmenu_add_to_playlist);
                                    if (DataProvider.get().isTrackFavourite(track.id)) {
                                        items[1] = getResources().getString(R.string.trackmenu_remove_from_favourites);
                                    } else {
                                        items[1] = getResources().getString(R.string.trackmenu_add_to_favourites);
                                    }
                                    items[2] = getResources().getString(R.string.trackmenu_remove_download);
                                }
                                // Both the index and the labels array are passed so that the
                                // handler can match by text, because the same position holds
                                // different actions in different layouts.
                                final AlertDialogContextMenu contextMenu = AlertDialogContextMenu.newInstance(items, (dialog, item) -> onContextItemSelected(track, item, items));
                                contextMenu.show(getChildFragmentManager(), "ContextMenu");
                            }
                            // Returning true consumes the long press.
                            return true;
                        }
                    });
                }
            } else if (intent.getStringExtra("DataType").equals("GetTrackV2")) {
                aTracks.notifyDataSetChanged();
            }
        }
    };

    /**
     * Reloads the list only when the modified track's id matches one shown; the first match
     * triggers a single requestData and stops the scan.
     */
    BroadcastReceiver dataModifiedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getStringExtra("DataType").equals("track")) {
                String trackId = intent.getStringExtra("TrackId");
                if (mTracksAdapterModel.getTracks().size() > 0) {
                    for (Track track : mTracksAdapterModel.getTracks()) {
                        if (track.getTrackInfo().id.equals(trackId)) {
                            requestData();
                            break;
                        }
                    }
                }
            }
       }
     };

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so modifications broadcast while paused are not seen by
        // this receiver.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataModifiedReceiver, new IntentFilter("no.rensavo.DATA_MODIFIED"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataModifiedReceiver);
        super.onPause();
    }

    /**
     * Hides the empty view while asking the provider for downloaded tracks, until a later result
     * sets it again.
     */
    @Override
    public void requestData() {
        DataProvider.get().requestDownloadedTracks();
        rlEmpty.setVisibility(View.GONE);
    }


    /**
     * Ids are collected in adapter order so that trackIndex points at the same track inside the
     * container. Playback starts at once from the beginning of that track.
     */
    private void playTrack(int trackIndex) {
        ArrayList<String> trackIds = new ArrayList<>();
        for (Track track : mTracksAdapterModel.getTracks()) {
            trackIds.add(track.id);
        }
        TempTrackContainer tempTrackContainer = new TempTrackContainer();
        tempTrackContainer.fillTrackIds(trackIds, null);
        PlaybackController.HowPlay howPlay = PlaybackController.HowPlay.PLAY_NOW;
        BeatPlaybackParams params = new BeatPlaybackParams();
        params.trackContainerId = tempTrackContainer.getId();
        params.offset = trackIndex;
        params.startPlaying = true;
        params.trackPosition = 0;
        params.trackContainerType = 3;
        PlaybackController.get().playTempTrackContainer(params, tempTrackContainer, howPlay);
    }

    /**
     * Finds the action by comparing the chosen label with each resource string. It returns false
     * only for a null track, and returns true even when no label matches.
     */
    public boolean onContextItemSelected(final Track track, int item, CharSequence[] items) {
        if (track == null) {
            return false;
        }

        if (items[item].equals(getResources().getString(R.string.trackmenu_explore_album))) {
            startActivity(ArtistAlbumsActivity.getLaunchIntent(getActivity(), track));
        } else if (items[item].equals(getResources().getString(R.string.trackmenu_add_to_favourites))) {
            ChangesManager.get().favouriteTrack(track.id, true);
        } else if (items[item].equals(getResources().getString(R.string.trackmenu_remove_from_favourites))) {
            ChangesManager.get().favouriteTrack(track.id, false);
        } else if (items[item].equals(getResources().getString(R.string.trackmenu_remove_download))) {
            // The row is removed locally only when the callback reports 1.
            DataProvider.get().setTrackOffline(getActivity(), track, false, result -> {
                if (result == 1) {
                    mTracksAdapterModel.remove(track);
                }
            });
        } else if (items[item].equals(getResources().getString(R.string.trackmenu_retry_download))) {
            // After a successful retry (result 1) the rows are redrawn to show the new status.
            DataProvider.get().setTrackOffline(getActivity(), track, true, result -> {
                if (result == 1) {
                    aTracks.notifyDataSetChanged();
                }
            });
        } else if (items[item].equals(getResources().getString(R.string.trackmenu_add_to_playlist))) {
            Intent intent = new Intent(getActivity(), AddToPlaylistActivity.class);
            intent.putExtra("TrackId", track.id);
            intent.putExtra("FromPlaylistId", "-1");
            startActivity(intent);
        } else if (items[item].equals(getResources().getString(R.string.menu_share_facebook))) {
            publishTrack(track.id);
        }
        return true;
    }

}
