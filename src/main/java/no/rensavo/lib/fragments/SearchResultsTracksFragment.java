/*
 * Shows track search results either as a full list driven by the hosting activity's query or, in
 * preview mode, as a short list that does not scroll and never offers more results. onResume
 * registers the local broadcast receivers, builds the list once through initListView, and asks
 * TrackSearcher for results when the list is empty or the query has changed; onPause unregisters
 * the receivers. Results arrive as SEARCH_RESULT broadcasts and are appended to the inherited
 * tracks list that the adapter was built over. A SEARCH_REQUESTED broadcast clears the list and
 * searches again. Taps play the whole result list from the tapped row, and the context menu acts
 * on one track.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.AddToPlaylistActivity;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.BaseTabActivity;
import no.rensavo.lib.activities.SearchResultsArtistActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.adapters.IndexedTracksAdapter;
import no.rensavo.lib.adapters.SearchResultTracksAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.dialog.bottomsheet.TrackBottomSheet;
import no.rensavo.lib.events.SearchEventTracks;
import no.rensavo.lib.manager.BatchSearcher;
import no.rensavo.lib.manager.TrackSearcher;
import no.rensavo.lib.model.TempTrackContainer;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.BeatPlaybackParams;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class SearchResultsTracksFragment extends BaseTracklistFragment {
    /**
     * Argument key for the preview flag that newInstance writes and every lifecycle method reads
     * back through getArguments().
     */
    private static final String EXTRA_PREVIEW_MODE = "no.rensavo.lib.fragments.SearchResultsTracksFragment.preview_mode";

    /**
     * The flag goes into the fragment arguments rather than a field, so it is still there when
     * Android recreates the fragment.
     */
    public static SearchResultsTracksFragment newInstance(boolean previewMode) {
        SearchResultsTracksFragment fragment = new SearchResultsTracksFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_PREVIEW_MODE, previewMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracks_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each registration here is matched by an unregister in onPause, so the receivers only
        // react while the fragment is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(newSearchRequestedReceiver, new IntentFilter("no.rensavo.SEARCH_REQUESTED"));
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(searchResultsReceiver, new IntentFilter("no.rensavo.SEARCH_RESULT"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(offlineSyncReceiver, new IntentFilter("no.rensavo.OFFLINE_SYNC"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(radioChange, new IntentFilter("no.rensavo.PLAY_BACK_CONTROLLER_RADIO_CHANGE"));
        // initListView(false) returns at once when an adapter already exists, so coming back to
        // the fragment keeps the rows it already has.
        initListView(false);
        restoreListState();

        if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
            // Stays empty when the host is neither search activity.
            String query = "";

            if (getActivity() instanceof SearchResultsSubActivity) {
                query = ((SearchResultsSubActivity) getActivity()).getQuery();
            } else if (getActivity() instanceof SearchResultsArtistActivity) {
                query = ((SearchResultsArtistActivity) getActivity()).getArtistTitle();
            }

            // A search starts only when there is nothing to show or the query differs from
            // TrackSearcher's cached one: with 10 tracks shown for "abc" and cachedQuery "abc",
            // nothing is sent, but cachedQuery "ab" triggers a new search.
            if ((adapter == null) || ((SearchResultTracksAdapter) adapter).getTracks() == null || ((SearchResultTracksAdapter) adapter).getTracks().isEmpty() || (!query.equals(TrackSearcher.get().cachedQuery))) {
                TrackSearcher.get().search(query);
            }

            // Reads the theme's action bar height (0 if the attribute is missing) and recycles the
            // TypedArray before it is used as top padding on the list's grandparent.
            TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
            styledAttributes.recycle();
            ((ViewGroup) listView.getParent().getParent()).setPadding(0, mActionBarSize, 0, 0);
        }
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).
                unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).
                unregisterReceiver(newSearchRequestedReceiver);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).
                unregisterReceiver(searchResultsReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                unregisterReceiver(offlineSyncReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                unregisterReceiver(radioChange);
        super.onPause();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu info gives the adapter position of the long-pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        /* no menu for positions past the last track */
        if (info.position >= ((SearchResultTracksAdapter) adapter).getTracks().size()) {
            // Rows at or past the track count, e.g. position 10 with 10 tracks, get no menu.
            return;
        }

        getActivity().getMenuInflater().inflate(R.menu.track_menu, menu);
        Track track = ((SearchResultTracksAdapter) adapter).getTracks().get(info.position);
        // Add and remove favourite are shown as a pair with exactly one visible, and so are
        // download and remove download; retry and remove-from-playlist are always hidden here.
        menu.findItem(R.id.trackmenu_add_to_favourites).setVisible(!track.isFavourite);
        menu.findItem(R.id.trackmenu_remove_from_favourites).setVisible(track.isFavourite);
        menu.findItem(R.id.trackmenu_share_facebook).setVisible(BeatApp.solver().socialEnabled());
        menu.findItem(R.id.trackmenu_retry_download).setVisible(false);
        menu.findItem(R.id.trackmenu_remove_from_playlist).setVisible(false);
        menu.findItem(R.id.trackmenu_download).setVisible(!track.hasOfflineStatus());
        menu.findItem(R.id.trackmenu_remove_download).setVisible(track.hasOfflineStatus());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        /* in a tab activity, only the fragment of the first tab handles the selection */
        if (getUserVisibleHint()) {
            if (getActivity() instanceof BaseTabActivity) {
                if (((BaseTabActivity) getActivity()).getCurrentTab() != 0) {
                    return false;
                }
            }
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            // Only selections made on a row of this fragment's own list are handled below.
            if (info == null || info.targetView == null || info.targetView.getParent() != listView) {
                // The menu belongs to another list, so the selection is left to its owner.
                return false;
            }
            Track track = ((SearchResultTracksAdapter) adapter).getTracks().get(info.position);

            // Apart from the share and explore-album items, any action needs a logged-in
            // subscriber; visitors and non-subscribers get the dialog and the selection counts as
            // handled.
            if ((item.getItemId() != R.id.trackmenu_share_facebook) && (item.getItemId() != R.id.trackmenu_explore_album) && (item.getItemId() != R.id.albummenu_share_facebook) && (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())) {
                AlertDialogContextMenu.createBlurDialog(getActivity());
                return true;
            }
            if (item.getItemId() == R.id.trackmenu_explore_album) {
                startActivity(ArtistAlbumsActivity.getLaunchIntent(getActivity(), track));
            } else if (item.getItemId() == R.id.trackmenu_add_to_playlist) {
                Intent intent = new Intent(getActivity(), AddToPlaylistActivity.class);
                intent.putExtra("TrackId", track.getTrackInfo().getId());
                startActivity(intent);
            } else if (item.getItemId() == R.id.trackmenu_add_to_favourites) {
                // The flag is set on the shown track at once, so the next menu built for it offers
                // the opposite favourite action.
                track.isFavourite = true;
                ChangesManager.get().favouriteTrack(track.getTrackInfo().getId(), true);
            } else if (item.getItemId() == R.id.trackmenu_remove_from_favourites) {
                track.isFavourite = false;
                ChangesManager.get().favouriteTrack(track.getTrackInfo().getId(), false);
            } else if (item.getItemId() == R.id.trackmenu_share_facebook) {
                publishTrack(track.getTrackInfo().getId());
            } else if (item.getItemId() == R.id.trackmenu_download) {
                DataProvider.get().setTrackOffline(getActivity(), track, true, null);
            } else if (item.getItemId() == R.id.trackmenu_remove_download) {
                DataProvider.get().setTrackOffline(getActivity(), track, false, null);
            }
        }
        // Whether or not an item was handled above, the result is whatever the base class returns.
        return super.onContextItemSelected(item);
    }

    BroadcastReceiver searchResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("SearchResultEventTracks")) {
                SearchEventTracks event = intent.getParcelableExtra("SearchResultEventTracks");
                // An initial search empties the adapter's items first, so a new query replaces the
                // old rows; later pages are appended.
                if (event.isInitialSearch()) {
                    ((SearchResultTracksAdapter) adapter).getItems().clear();
                }
                addResults(event);
            }
        }
    };

    BroadcastReceiver radioChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts can land after the fragment is detached or before the list exists, so the
            // redraw is guarded.
            if (isAdded() && listView != null && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "GetTrackV2" data refreshes the rows; other data types are ignored.
            if ("GetTrackV2".equals(intent.getStringExtra("DataType")) && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    public void addResults(SearchEventTracks event) {
        // The divider is turned on here because an empty list starts without one in initListView.
        listView.setDivider(getResources().getDrawable(R.drawable.divider_new_small));
        SearchResultTracksAdapter adapter = (SearchResultTracksAdapter) this.adapter;
        List<String> trackIds = new ArrayList<>();
        for (Track track : event.getTracks()) {
            trackIds.add(track.id);
        }
        // The adapter was built over tracks, so appending here and notifying is how new rows
        // appear.
        tracks.addAll(event.getTracks());
        adapter.notifyDataSetChanged();
        // Preview mode always reports no more results, whatever the event says.
        if (getArguments().getBoolean(EXTRA_PREVIEW_MODE) || !event.isMoreAvailable()) {
            adapter.noMoreResults();
        } else {
            adapter.canBeContinued();
        }
        setProperListViewHeight();
    }

    BroadcastReceiver newSearchRequestedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forcing a restart clears the current rows; in preview mode nothing else happens, so
            // the preview stays empty until results are broadcast.
            initListView(true);
            if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
                String query = intent.getStringExtra("SearchQuery");
                TrackSearcher.get().search(query);
            }
        }
    };

    /* in preview mode the list gets a fixed height and does not scroll */
    private void setProperListViewHeight() {
        if (getArguments().getBoolean(EXTRA_PREVIEW_MODE, false)) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Height covers min(4, count - 1) rows of cover_m plus a divider: 6 items give 4 rows,
            // 3 items give 2, and an empty adapter gives height 0.
            int maxHeightItem = Math.min(4, adapter.getCount() - 1);
            if (getActivity() instanceof SearchResultsArtistActivity) {
                // Inside SearchResultsArtistActivity its maxCount replaces the cap of 4.
                maxHeightItem = Math.min(SearchResultsArtistActivity.maxCount, adapter.getCount() - 1);
            }
            params.height = (adapter.getCount() == 0) ? 0 : (int) ((getResources().getDimension(R.dimen.cover_m) + getResources().getDimension(R.dimen.small_divider_height)) * maxHeightItem);
            listView.setLayoutParams(params);
            listView.setPadding(0, 0, 0, 0);
            // Returning true for ACTION_MOVE consumes drags so the list never scrolls, while taps
            // still reach the rows.
            listView.setOnTouchListener((view1, motionEvent) -> motionEvent.getAction() == MotionEvent.ACTION_MOVE);
        }
    }

    /* if restart is forced, existing results are cleared */
    private void initListView(boolean forceRestart) {
        /* if adapter is already present and restart is not forced, exit */
        if (adapter != null && !forceRestart) {
            return;
        }
        // The list view is looked up again on every rebuild and then given the adapter, click
        // handler and context menu below.
        listView = (DynamicListView) getView().findViewById(R.id.listView);
        List<Track> items = null;
        // On the first build the batch searcher's cached tracks feed a preview and TrackSearcher's
        // cached tracks feed the full list.
        if (adapter == null) {
            if (getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
                items = BatchSearcher.get().cachedTrackItems;
            } else {
                items = TrackSearcher.get().cachedItems;
            }
            // A forced restart or an empty cache starts with no rows and no divider; otherwise the
            // cached tracks are copied into tracks and the continuation state is taken from
            // TrackSearcher, except that preview mode never continues.
            if ((forceRestart) || (items == null)) {
                listView.setDivider(null);
                this.adapter = new SearchResultTracksAdapter((AppCompatActivity) getActivity(), tracks);
            } else {
                listView.setDivider(getResources().getDrawable(R.drawable.divider_new_small));
                tracks.addAll(items);

                this.adapter = new SearchResultTracksAdapter((AppCompatActivity) getActivity(), tracks);

                if (getArguments().getBoolean(EXTRA_PREVIEW_MODE) || !TrackSearcher.get().canContinue()) {
                    ((SearchResultTracksAdapter) adapter).noMoreResults();
                } else {
                    ((SearchResultTracksAdapter) adapter).canBeContinued();
                }
            }

            ((SearchResultTracksAdapter) adapter).setOnItemClickListener(new IndexedTracksAdapter.OnItemClickListener() {
                @Override
                public void onTrackClicked(Track trackItem, int position, View view) {
                    // The click position counts header views, so subtracting them gives the index
                    // into tracks.
                    playTrack(position - listView.getHeaderViewsCount());
                }

                @Override
                public boolean onTrackLongClicked(Track trackItem, View view) {
                    TrackBottomSheet fragment = new TrackBottomSheet();
                    fragment.setTrack(trackItem);
                    fragment.show(getActivity().getSupportFragmentManager(), "BottomSheet Fragment");
                    return false;
                }
            });
        } else {
            /* we are active, but need to update content */
            listView.setDivider(getResources().getDrawable(R.drawable.divider_new_small));

            ((SearchResultTracksAdapter) adapter).clearResults();
            adapter.notifyDataSetChanged();
        }


        listView.setAdapter(adapter);
        setProperListViewHeight();

        // A tap on the list view itself also maps the position past the headers before playing.
        listView.setOnItemClickListener((adapterView, view, i, l) -> playTrack(i - listView.getHeaderViewsCount()));

        registerForContextMenu(listView);
    }

    /**
     * Queues every shown track in display order in a temporary container and starts playing at
     * index i right away, from the start of that track.
     */
    private void playTrack(int i) {
        List<String> trackIds = new ArrayList<>();
        for (Track track : tracks) {
            trackIds.add(track.id);
        }
        TempTrackContainer container = new TempTrackContainer();
        container.fillTrackIds(trackIds, null);

        PlaybackController.HowPlay howPlay = PlaybackController.HowPlay.PLAY_NOW;
        BeatPlaybackParams beatPlaybackParams = new BeatPlaybackParams();
        beatPlaybackParams.trackContainerId = container.getId();
        beatPlaybackParams.offset = i;
        beatPlaybackParams.startPlaying = true;
        beatPlaybackParams.trackPosition = 0;
        beatPlaybackParams.trackContainerType = 3;
        PlaybackController.get().playTempTrackContainer(beatPlaybackParams, container, howPlay);
    }
}
