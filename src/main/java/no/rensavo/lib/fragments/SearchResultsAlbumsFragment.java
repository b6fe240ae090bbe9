/*
 * Shows album search results in a list, either as a full, continuable result list or as a short
 * fixed-height preview (chosen by the boolean argument from newInstance). On resume it binds the
 * list to an adapter seeded from a searcher's cached items and, outside preview mode, starts a
 * ReleaseSearcher search when the cache is empty or was made for another query. Results arrive as
 * local broadcasts: a result broadcast adds albums to the adapter, and a new-search broadcast
 * empties it first. Both receivers are registered in onResume and unregistered in onPause, so
 * broadcasts are handled only while the fragment is resumed. Album rows open the album screen on
 * tap and offer a menu of queue, download, favourite and share actions on long press.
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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.BroadcastAction;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.SearchResultsArtistActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.adapters.AlbumsV2Adapter;
import no.rensavo.lib.adapters.SearchResultAlbumsAdapter;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.events.SearchEventAlbums;
import no.rensavo.lib.manager.BatchSearcher;
import no.rensavo.lib.manager.ReleaseSearcher;
import no.rensavo.lib.model.AlbumInfo;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.views.AlertDialogContextMenu;

public class SearchResultsAlbumsFragment extends BaseFragment {

    /**
     * Argument key for the preview flag; it is read again on every resume, broadcast and result
     * batch.
     */
    private static final String EXTRA_PREVIEW_MODE = "no.rensavo.lib.fragments.SearchResultsAlbumsFragment.preview_mode";
    /**
     * Bundle key under which the list's scroll state is saved and restored.
     */
    private static final String ALBUM_LIST_STATE = "albumListState";

    /**
     * Kept across view recreation, so results survive; initListView only rebinds it to the new
     * ListView.
     */
    SearchResultAlbumsAdapter adapter;

    ListView listView;
    /**
     * Written in onSaveInstanceState, read back in onActivityCreated, and applied by
     * restoreListState once the list is bound in onResume.
     */
    Parcelable listState;


    /**
     * A preview instance never starts a search of its own, never offers continuation, and gets a
     * fixed list height from setProperListViewHeight.
     */
    public static SearchResultsAlbumsFragment newInstance(boolean previewMode) {
        SearchResultsAlbumsFragment fragment = new SearchResultsAlbumsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_PREVIEW_MODE, previewMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_albums, container, false);
    }
    

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(newSearchRequestedReceiver, new IntentFilter("no.rensavo.SEARCH_REQUESTED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(searchResultsReceiver, new IntentFilter("no.rensavo.SEARCH_RESULT"));

        // The list is bound before restoreListState so that the saved scroll position applies to a
        // list that already has its adapter.
        initListView(false);
        restoreListState();
        if (getArguments().getBoolean(EXTRA_PREVIEW_MODE) == false) {
            String query;
            // The query comes from the host activity: the sub-search query, or the artist title on
            // the artist screen; any other host yields an empty query.
            if (getActivity() instanceof SearchResultsSubActivity) {
                query = ((SearchResultsSubActivity) getActivity()).getQuery();
            } else if (getActivity() instanceof SearchResultsArtistActivity) {
                query = ((SearchResultsArtistActivity) getActivity()).getArtistTitle();
            } else {
                query = "";
            }
            // A search is rerun only when there is nothing to show or the cached results belong to
            // a different query; otherwise the cached items stay and are not fetched again.
            if (adapter == null || adapter.getItems() == null || adapter.getItems().isEmpty() || !query.equals(ReleaseSearcher.get().cachedQuery)){
                ReleaseSearcher.get().search(query);
            }
            // The list's grandparent view gets top padding equal to the theme's action bar height,
            // so the first row is not drawn under the bar.
            TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(
                    new int[] { android.R.attr.actionBarSize });
            int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
            styledAttributes.recycle();
            ViewGroup swipeRefreshLayout = (ViewGroup) listView.getParent().getParent();
            swipeRefreshLayout.setPadding(0,mActionBarSize,0,0);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The album menu is added only when the social feature is enabled.
        if (BeatApp.solver().socialEnabled()) {
            getActivity().getMenuInflater().inflate(R.menu.album_menu, menu);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when the view was never created, so no null state is put in the bundle.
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
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(newSearchRequestedReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(searchResultsReceiver);
        super.onPause();
    }

    void restoreListState() {
        if (listView != null && listState != null) {
            listView.onRestoreInstanceState(listState);
        }
    }

    BroadcastReceiver searchResultsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("SearchResultEventAlbums")) {
                SearchEventAlbums searchResultEventAlbums = (SearchEventAlbums)
                        intent.getParcelableExtra("SearchResultEventAlbums");
                // An initial-search event starts a new result set, so earlier items are cleared;
                // later pages of the same search are appended.
                if (searchResultEventAlbums.isInitialSearch()) {
                    adapter.getItems().clear();
                }
                addResults(searchResultEventAlbums);
            }
        }
    };

    BroadcastReceiver newSearchRequestedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every new search request empties the list first; in preview mode that is all it
            // does, since no search is started here.
            initListView(true);
            if (getArguments().getBoolean(EXTRA_PREVIEW_MODE) == false) {
                final String query = intent.getStringExtra("SearchQuery");
                ReleaseSearcher.get().search(query);
            }
        }
    };

    public void addResults(SearchEventAlbums albumsEvent) {
        adapter.addAlbums(albumsEvent.getAlbums());
        // The continuation marker is offered only outside preview mode and only when the event
        // reports more results.
        if (getArguments().getBoolean(EXTRA_PREVIEW_MODE) == false && albumsEvent.isMoreAvailable() == true) {
            adapter.canBeContinued();
        } else {
            adapter.noMoreResults();
        }
        setProperListViewHeight();
    }

    private void setProperListViewHeight() {

        // Only preview mode gets a fixed height; the full list keeps its layout height and scrolls
        // normally.
        if (getArguments().getBoolean(EXTRA_PREVIEW_MODE, false) == false) {
            return;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows shown equal the item count minus one, capped at 4 (or the artist screen's
        // maxCount). For example, with 7 items rowCount = min(4, 6) = 4, so height = 4 × (cover_l
        // + big_divider_height). With 1 item, rowCount is 0 and the height is 0.
        int rowCount = Math.min(4, adapter.getCount() - 1);
        if (getActivity() instanceof SearchResultsArtistActivity) {
            rowCount = Math.min(SearchResultsArtistActivity.maxCount, adapter.getCount() - 1);
        }
        int height = adapter.getCount() == 0 ? 0 : (int) ((getResources().getDimension(R.dimen.cover_l) + getResources().getDimension(R.dimen.big_divider_height)) * rowCount);
        params.height = height;
        listView.setLayoutParams(params);
        listView.setPadding(0,0,0,0);
        // In preview mode the list does not scroll on its own
        listView.setOnTouchListener((v, event) -> {
            // Returning true for ACTION_MOVE consumes drag events so the list cannot scroll, while
            // taps still reach the item click listeners.
            return event.getAction() == MotionEvent.ACTION_MOVE;
        });
    }

    /**
     * With forceNew false, an existing adapter is kept, and nothing is rebound while the same list
     * view is shown. With forceNew true, an existing adapter is emptied, and a missing one starts
     * empty instead of taking cached items.
     */
    private void initListView(boolean forceNew) {
        // After the view is recreated, findViewById returns a new ListView, so the identity check
        // fails and the adapter is rebound to it.
        if (adapter != null && !forceNew && listView == getView().findViewById(R.id.listView)) {
            return;
        }

        if (adapter == null) {

            List<AlbumInfo> initialResults;

            // Preview mode seeds from the batch searcher's cached albums; the full list seeds from
            // the release searcher's cache.
            if (getArguments().getBoolean(EXTRA_PREVIEW_MODE) == true) {
                initialResults = BatchSearcher.get().cachedAlbumInfoItems;
            } else {
                initialResults = ReleaseSearcher.get().cachedItems;
            }

            if (forceNew || initialResults == null) {
                adapter = new SearchResultAlbumsAdapter(getActivity(), new ArrayList<>());
            } else {
                adapter = new SearchResultAlbumsAdapter(getActivity(), initialResults);
                // A seeded full list shows the continuation marker only if the release searcher
                // reports that more results can be loaded.
                if (getArguments().getBoolean(EXTRA_PREVIEW_MODE) == false && ReleaseSearcher.get().canContinue()) {
                    adapter.canBeContinued();
                } else {
                    adapter.noMoreResults();
                }
            }
            adapter.setOnItemClickListener(new AlbumsV2Adapter.OnItemClickListener() {
                @Override
                public void onAlbumClicked(AlbumInfo album) {
                    // Clicks that arrive after the fragment is detached are ignored, since
                    // getActivity would then give no activity to launch from.
                    if (!isAdded()) {
                        return;
                    }
                    Intent intent = ArtistAlbumsActivity.getLaunchIntent(getActivity(), album);
                    startActivity(intent);
                }

                @Override
                public boolean onAlbumLongClicked(AlbumInfo originalAlbum, View button) {
                    if (!isAdded()) {
                        return false;
                    }
                    // The database copy of the album is preferred so the favourite flag reflects
                    // stored state; the adapter's copy is the fallback.
                    AlbumInfo databaseAlbum = DataProvider.get().getAlbumInfoById(originalAlbum.id);
                    final AlbumInfo album = databaseAlbum != null ? databaseAlbum : originalAlbum;
                    PopupMenu popupMenu = new PopupMenu(getActivity(), button);
                    popupMenu.setOnMenuItemClickListener(item -> {
                        int at = item.getItemId();
                        // Every action except sharing needs a signed-in user with a subscription;
                        // otherwise a blur dialog is shown and the click still counts as handled.
                        if (at != R.id.albummenu_share_facebook && (LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription())) {
                            AlertDialogContextMenu.createBlurDialog(getActivity());
                        } else if (at == R.id.albummenu_add_to_queue) {
                            PlaybackController.get().addAlbumToQueue(album.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
                        } else if (at == R.id.albummenu_share_facebook) {
                            publishAlbum(album.id);
                        } else if (at == R.id.albummenu_unfavorite) {
                            ChangesManager.get().favouriteRelease(album.id, false);
                        } else if (at == R.id.albummenu_favorite) {
                            ChangesManager.get().favouriteRelease(album.id, true);
                        } else if (at == R.id.albummenu_download) {
                            DataProvider.get().useAlbumAutoload(album);
                        } else if (at == R.id.albummenu_remove_download) {
                            DataProvider.get().useAlbumAutoload(album);
                        } else {
                            return false;
                        }
                        return true;
                    });
                    popupMenu.inflate(R.menu.album_menu);

                    // Exactly one of favourite and unfavourite stays visible; a null flag counts
                    // as not favourite, so favourite is shown.
                    if (Boolean.TRUE.equals(album.isFavourite)) {
                        popupMenu.getMenu().findItem(R.id.albummenu_favorite).setVisible(false);
                    } else {
                        popupMenu.getMenu().findItem(R.id.albummenu_unfavorite).setVisible(false);
                    }

                    // Download and remove-download swap the same way, based on whether BeatDB has
                    // autoload stored for the album.
                    if (BeatDB.get().hasAlbumAutoload(album.id)) {
                        popupMenu.getMenu().findItem(R.id.albummenu_download).setVisible(false);
                    } else {
                        popupMenu.getMenu().findItem(R.id.albummenu_remove_download).setVisible(false);
                    }
                    popupMenu.show();
                    return true;
                }
            });
        } else if (forceNew == true) {
            // The existing adapter is emptied in place, so the same instance stays bound and the
            // list redraws empty.
            adapter.clearResults();
            adapter.notifyDataSetChanged();
        }
        listView = getView().findViewById(R.id.listView);
        listView.setAdapter(adapter);
        setProperListViewHeight();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions at or past the item count are ignored, so get(position) cannot go out of
            // range.
            if (position >= adapter.getItems().size()) {
                return;
            }
            // Taps do nothing while the adapter reports a search in progress.
            if (adapter.getInSearch() == false) {
                AlbumInfo album = adapter.getItems().get(position);
                Intent intent = ArtistAlbumsActivity.getLaunchIntent(getActivity(), album);
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (position >= adapter.getItems().size()) {
                return false;
            }

            AlbumInfo databaseAlbum = DataProvider.get().getAlbumInfoById(adapter.getItems().get(position).id);
            final AlbumInfo fav = databaseAlbum != null ? databaseAlbum : adapter.getItems().get(position);
            // Null flags are set to false on the album object itself, so the ternaries below never
            // unbox null.
            if (fav.isAutoLoad == null) {
                fav.isAutoLoad = false;
            }
            if (fav.isFavourite == null) {
                fav.isFavourite = false;
            }

            // This local adapter hides the list adapter field and holds only the three dialog
            // labels: download toggle, favourite toggle and share.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.select_dialog_item);
            adapter.add(fav.isAutoLoad ? getResources().getString(R.string.trackmenu_remove_download) : getResources().getString(R.string.trackmenu_download));
            adapter.add(fav.isFavourite ? getResources().getString(R.string.trackmenu_remove_from_favourites) : getResources().getString(R.string.trackmenu_add_to_favourites));
            adapter.add(getResources().getString(R.string.menu_share_facebook));

            AlertDialogContextMenu alertDialog = AlertDialogContextMenu.newInstance(adapter,
                    (dialog, item) -> onContextItemSelected(fav, item, adapter));
            alertDialog.show(getChildFragmentManager(), "ContextMenu");
            return true;
        });
    }

    /**
     * Actions are matched by comparing the selected label with string resources, not by position.
     * Sharing is exempt from the visitor and subscription check that gates the other actions. For
     * favourites, the inverse of the current flag is sent and the local flag is then flipped: with
     * isFavourite false, favouriteRelease(id, true) is sent and the flag becomes true. The method
     * reports the selection as handled in every case.
     */
    public boolean onContextItemSelected(final AlbumInfo fav, int which, ArrayAdapter<String> adapter){
        if(adapter.getItem(which).equals(getResources().getString(R.string.menu_share_facebook))){
        } else if(LoginManager.get().isVisitor() || !LoginManager.get().hasSubscription()){
            AlertDialogContextMenu.createBlurDialog(getActivity());
            return true;
        }
        if(adapter.getItem(which).equals(getResources().getString(R.string.menu_add_to_queue))){
            PlaybackController.get().addAlbumToQueue(fav.id, "network", BroadcastAction.CustomAction.PLAY_LATER);
        } else if(adapter.getItem(which).equals(getResources().getString(R.string.trackmenu_remove_download)) || adapter.getItem(which).equals(getResources().getString(R.string.trackmenu_download))){
            DataProvider.get().useAlbumAutoload(fav.id);
        } else if(adapter.getItem(which).equals(getResources().getString(R.string.trackmenu_remove_from_favourites)) || adapter.getItem(which).equals(getResources().getString(R.string.trackmenu_add_to_favourites))){
            ChangesManager.get().favouriteRelease(fav.id, fav.isFavourite == false);
            fav.isFavourite = ! fav.isFavourite;
        } else if(adapter.getItem(which).equals(getResources().getString(R.string.menu_share_facebook))){
            if(!LoginManager.get().hasSubscription()){
                LoginManager.get().logout(0);
            } else {
                publishAlbum(fav.id);
            }
        }
        return true;
    }
}
