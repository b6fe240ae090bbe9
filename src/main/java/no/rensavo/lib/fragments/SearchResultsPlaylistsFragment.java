/*
 * Shows playlist search results in a list, either as a full, continuable result page or as a
 * fixed-height preview, chosen by a flag set in newInstance. While resumed, local broadcast
 * receivers empty the list on a new search request and append playlist result events. onResume
 * rebuilds the adapter from PlaylistSearcher's cache and restores scroll state. Outside preview
 * mode, it searches for the host activity's query or artist title when the shown results don't
 * match. Playlist actions come through two long-press paths: a popup menu from the adapter's
 * listener, and a labelled dialog from the list's own listener whose choices onContextItemSelected
 * dispatches by text and gates on login and subscription.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.PlaylistActivity;
import no.rensavo.lib.activities.SearchResultsArtistActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.adapters.PlaylistsV2Adapter;
import no.rensavo.lib.adapters.SearchResultPlaylistsAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.events.SearchEventPlaylists;
import no.rensavo.lib.manager.PlaylistSearcher;
import no.rensavo.lib.model.PlaylistInfo;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class SearchResultsPlaylistsFragment extends BaseFragment {
        /**
         * Arguments key for the preview flag. getArguments() is read on every path, so instances
         * need the Bundle from newInstance.
         */
        private static final String EXTRA_PREVIEW_MODE = "no.rensavo.lib.fragments.SearchResultsPlaylistsFragment.preview_mode";
    private static final String ALBUM_LIST_STATE = "albumListState";
    ListView listView;
    SearchResultPlaylistsAdapter adapter;
    /**
     * Scroll state of the list, loaded in onActivityCreated or saved in onSaveInstanceState, and
     * applied by restoreListState after the list is bound.
     */
    Parcelable listState;
    /**
     * The SEARCH_RESULT action is shared with other result types, so only intents carrying the
     * playlist extra are handled.
     */
    BroadcastReceiver searchResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("SearchResultEventPlaylists")) {
                SearchEventPlaylists arguments = intent.getParcelableExtra("SearchResultEventPlaylists");
                // A first page replaces the shown playlists; later pages are appended.
                if (arguments.isInitialSearch()) {
                    adapter.getItems().clear();
                }
                addResults(arguments);
            }
        }
    };
    /**
     * Runs when a new search starts. The list is emptied at once, and in full mode a playlist
     * search is started for the intent's query.
     */
    BroadcastReceiver newSearchRequestedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initListView(true);
            if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
                String query = intent.getStringExtra("SearchQuery");
                PlaylistSearcher.get().search(query);
            }
        }
    };

    public static SearchResultsPlaylistsFragment newInstance(boolean previewMode) {
        SearchResultsPlaylistsFragment fragment = new SearchResultsPlaylistsFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_PREVIEW_MODE, previewMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(newSearchRequestedReceiver, new IntentFilter("no.rensavo.SEARCH_REQUESTED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(searchResultsReceiver, new IntentFilter("no.rensavo.SEARCH_RESULT"));
        initListView(false);
        restoreListState();
        if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
            String query;
            // The query depends on the host: the search page's query, or the artist title on an
            // artist results page. Any other host searches with an empty string, unless that is
            // already the cached query.
            if (getActivity() instanceof SearchResultsSubActivity) {
                query = ((SearchResultsSubActivity) getActivity()).getQuery();
            } else if (getActivity() instanceof SearchResultsArtistActivity) {
                query = ((SearchResultsArtistActivity) getActivity()).getArtistTitle();
            } else {
                query = "";
            }
            // Re-searches only when nothing is shown or PlaylistSearcher's cached query differs,
            // so returning to the page reuses cached results.
            if (adapter == null || adapter.getItems() == null || adapter.getItems().isEmpty() || !query.equals(PlaylistSearcher.get().cachedQuery)) {
                PlaylistSearcher.get().search(query);
            }
            // set padding
            TypedArray styledAttrs = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            // Falls back to zero padding if the theme defines no action bar size.
            int actionBarHeight = (int) styledAttrs.getDimension(0, 0);
            styledAttrs.recycle();
            // The padding goes on the list's grandparent, pushing the whole content area below the
            // action bar height.
            final ViewGroup root = (ViewGroup) listView.getParent().getParent();
            root.setPadding(0, actionBarHeight, 0, 0);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The album menu is added only when the social flag is on; otherwise the menu holds only
        // what the superclass adds.
        if (BeatApp.solver().socialEnabled()) {
            getActivity().getMenuInflater().inflate(R.menu.album_menu, menu);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null) {
            listState = listView.onSaveInstanceState();
            outState.putParcelable(ALBUM_LIST_STATE, listState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable(ALBUM_LIST_STATE);
        }
    }

    @Override
    public void onPause() {
        // Both receivers are removed before pausing, so no result events reach the list while it
        // is off screen.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(newSearchRequestedReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(searchResultsReceiver);
        super.onPause();
    }

    void restoreListState() {
        if (listView != null) {
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }
        }
    }

    public void addResults(SearchEventPlaylists playlistsEvent) {
        adapter.addPlaylists(playlistsEvent.getPlaylists());
        // The adapter is marked continuable only in full mode when the event reports more results;
        // otherwise it is marked final.
        if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE) && playlistsEvent.isMoreAvailable()) {
            adapter.canBeContinued();
        } else {
            adapter.noMoreResults();
        }
        setProperListViewHeight();
    }

    /**
     * Only in preview mode is the list given an explicit height so it can sit inside a scrolling
     * parent; full mode keeps the layout height.
     */
    private void setProperListViewHeight() {
        if (getArguments().getBoolean(EXTRA_PREVIEW_MODE, false)) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int height;
            // Rows shown are the count minus one, capped at four, or at
            // SearchResultsArtistActivity.maxCount on an artist results page. For example, a count
            // of 7 with the cap of four makes the list four rows of large cover plus big divider
            // tall.
            int countList = Math.min(4, adapter.getCount() - 1);
            if (getActivity() instanceof SearchResultsArtistActivity) {
                countList = Math.min(SearchResultsArtistActivity.maxCount, adapter.getCount() - 1);
            }
            // An empty adapter collapses the list to zero height; a count of 1 also gives zero,
            // because countList is then 0.
            if (adapter.getCount() == 0) {
                height = 0;
            } else {
                height = (int) ((getResources().getDimension(R.dimen.cover_l) + getResources().getDimension(R.dimen.big_divider_height)) * (countList));
            }
            params.height = height;
            listView.setLayoutParams(params);
            listView.setPadding(0, 0, 0, 0);
            // Consuming move events keeps the list from handling drags itself; taps still pass
            // through.
            listView.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true; //Stops scrollview from being scrolled while scrolling in listview.
                }
                return false;
            });
        }
    }

    /**
     * Creates or resets the adapter and binds it to the list. With forceNewList the results are
     * emptied; without it the call returns early once an adapter exists, so later resumes keep the
     * shown results.
     */
    private void initListView(boolean forceNewList) {
        if (adapter != null && !forceNewList) {
            return;
        }
        if (adapter == null) {
            // Always seeded from PlaylistSearcher's cache, in preview mode too; a forced reset or
            // a missing cache starts with an empty list.
            List<PlaylistInfo> playlistsItems = PlaylistSearcher.get().cachedItems;
            if (forceNewList || playlistsItems == null) {
                adapter = new SearchResultPlaylistsAdapter(getActivity(), new ArrayList<>());
            } else {
                adapter = new SearchResultPlaylistsAdapter(getActivity(), playlistsItems);
                // Continuation is offered only in full mode and only when the playlist searcher
                // reports more pages.
                if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE) && (PlaylistSearcher.get().canContinue())) {
                    adapter.canBeContinued();
                } else {
                    adapter.noMoreResults();
                }
            }
            // The adapter's own callbacks: a click opens the playlist screen by id, and a long
            // press shows a popup menu of playlist actions.
            adapter.setOnItemClickListener(new PlaylistsV2Adapter.OnItemClickListener() {
                @Override
                public void onPlaylistClicked(PlaylistInfo playlistInfo) {
                    Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                    intent.putExtra("PlaylistId", playlistInfo.id);
                    startActivity(intent);
                }

                @Override
                public boolean onPlaylistLongClicked(PlaylistInfo playlistInfo, View view) {
                    // An entry with the id "-1" gets no menu, and the long press is returned
                    // unconsumed.
                    if (playlistInfo != null && !playlistInfo.id.equals("-1")) {
                        PopupMenu popup = new PopupMenu(getActivity(), view);
                        popup.setOnMenuItemClickListener(item -> {
                            switch (item.getItemId()) {
                                case R.id.playlistmenu_add_to_queue:
                                    // Queues the playlist from the "network" source with the
                                    // play-later action.
                                    PlaybackController.get().addPlaylistToQueue(playlistInfo.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
                                    return true;
                                case R.id.playlistmenu_favorite:
                                    ChangesManager.get().favouritePlaylist(playlistInfo.id, true);
                                    return true;
                                case R.id.playlistmenu_unfavorite:
                                    ChangesManager.get().favouritePlaylist(playlistInfo.id, false);
                                    return true;
                                case R.id.playlistmenu_share_facebook:
                                    publishPlaylist(playlistInfo.id);
                                    return true;
                                case R.id.playlistmenu_delete:
                                case R.id.playlistmenu_rename:
                                    break;
                                // Opens the playlist screen with the Edit extra set; the listener
                                // still returns false afterwards.
                                case R.id.playlistmenu_edit:
                                    Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                                    intent.putExtra("PlaylistId", playlistInfo.id);
                                    intent.putExtra("Edit", true);
                                    startActivity(intent);
                                    break;
                                default:
                            }
                            return false;
                        });
                        popup.inflate(R.menu.playlist_context_menu);
                        // Writable playlists show edit, rename and delete but no favourite
                        // toggles. Other playlists hide the editing entries and keep only the
                        // favourite or unfavourite entry that matches isFavourite.
                        if (playlistInfo.writePermission) {
                            popup.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                            popup.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);
                        } else {
                            popup.getMenu().findItem(R.id.playlistmenu_edit).setVisible(false);
                            popup.getMenu().findItem(R.id.playlistmenu_rename).setVisible(false);
                            popup.getMenu().findItem(R.id.playlistmenu_delete).setVisible(false);
                            if (playlistInfo.isFavourite) {
                                popup.getMenu().findItem(R.id.playlistmenu_favorite).setVisible(false);
                            } else {
                                popup.getMenu().findItem(R.id.playlistmenu_unfavorite).setVisible(false);
                            }
                        }
                        popup.show();
                        return true;
                    }
                    return false;
                }
            });
        } else {
            // A forced reset on an existing adapter clears its results and refreshes the list so
            // the empty state shows immediately.
            if (forceNewList) {
                adapter.clearResults();
                adapter.notifyDataSetChanged();
            }
        }
        listView = getView().findViewById(R.id.listView);
        listView.setAdapter(adapter);
        setProperListViewHeight();
        // Taps are ignored past the end of the item list and while the adapter reports a search in
        // progress.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            if (position >= adapter.getItems().size()) {
                return;
            }

            if (!adapter.getInSearch()) {
                Intent intent = new Intent(getActivity(), PlaylistActivity.class);
                intent.putExtra("PlaylistId", adapter.getItems().get(position).id);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (position >= adapter.getItems().size()) {
                return false;
            }
            // Prefers the playlist stored in DataProvider under the same id and falls back to the
            // search result item when none is found.
            PlaylistInfo playlistInfo = DataProvider.get().getPlaylistInfoById(adapter.getItems().get(position).id);
            if (playlistInfo == null)
                playlistInfo = adapter.getItems().get(position);
            // Null flags are set to false so the unboxing in the label choices below cannot throw.
            if (playlistInfo.isAutoLoad == null)
                playlistInfo.isAutoLoad = false;
            if (playlistInfo.isFavourite == null)
                playlistInfo.isFavourite = false;
            // Builds three labels whose text reflects the current state: download or remove
            // download, add or remove favourite, then share. The dialog passes the chosen index
            // with this adapter so the handler can read the label back.
            ArrayAdapter<String> stateAdapter = new ArrayAdapter<>(getActivity(), R.layout.select_dialog_item);

            stateAdapter.add((playlistInfo.isAutoLoad) ? getResources().getString(R.string.trackmenu_remove_download) : getResources().getString(R.string.trackmenu_download));
            stateAdapter.add((playlistInfo.isFavourite) ? getResources().getString(R.string.trackmenu_remove_from_favourites) : getResources().getString(R.string.trackmenu_add_to_favourites));
            stateAdapter.add(getResources().getString(R.string.menu_share_facebook));
            // A separate final copy is needed for the lambda, because playlistInfo may be
            // reassigned above.
            PlaylistInfo playlistInfoFinal = playlistInfo;
            AlertDialogContextMenu.newInstance(stateAdapter,
                    (dialog, which) -> onContextItemSelected(playlistInfoFinal, which, stateAdapter)).show(getChildFragmentManager(), "ContextMenu");
            return true;
        });
    }

    /**
     * Dispatches on the chosen label's text rather than its index. Every choice except share is
     * refused with a blur dialog for visitors and for users without a subscription.
     */
    public boolean onContextItemSelected(PlaylistInfo playlistInfo, int which, ArrayAdapter<String> stateAdapter) {
        if ((!stateAdapter.getItem(which).equals(getResources().getString(R.string.menu_share_facebook))) && (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())) {
            AlertDialogContextMenu.createBlurDialog(getActivity());
            return true;
        }
        if (stateAdapter.getItem(which).equals(getResources().getString(R.string.menu_add_to_queue))) {
            PlaybackController.get().addAlbumToQueue(playlistInfo.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
        } else if (stateAdapter.getItem(which).equals(getResources().getString(R.string.trackmenu_remove_download)) || stateAdapter.getItem(which).equals(getResources().getString(R.string.trackmenu_download))) {
            // Both download labels go to usePlaylistAutoload with a null second argument.
            DataProvider.get().usePlaylistAutoload(playlistInfo.id, null);
        } else if (stateAdapter.getItem(which).equals(getResources().getString(R.string.trackmenu_remove_from_favourites)) || stateAdapter.getItem(which).equals(getResources().getString(R.string.trackmenu_add_to_favourites))) {
            // The local flag is flipped after the request, so the next dialog for the same object
            // offers the opposite label.
            ChangesManager.get().favouritePlaylist(playlistInfo.id, !playlistInfo.isFavourite);
            playlistInfo.isFavourite = !playlistInfo.isFavourite;
        } else if (stateAdapter.getItem(which).equals(getResources().getString(R.string.menu_share_facebook))) {
            // Share passes the gate above, so the subscription is checked again here: a visitor
            // without a subscription who picks share ends in logout(0) instead of publishing.
            if (!LoginManager.get().hasSubscription()) {
                LoginManager.get().logout(0);
            } else {
                publishPlaylist(playlistInfo.id);
            }
        }
        // Always reports the selection as handled, including labels that match no branch.
        return true;
    }
}
