/*
 * Shows artist search results in a list, either as a full, continuable result page or as a
 * fixed-height preview inside a scrolling parent, chosen by a flag set in newInstance. While
 * resumed, two local broadcast receivers are registered. One empties the list and, outside preview
 * mode, starts an ArtistSearcher search for the intent's query; the other appends artist result
 * events to the adapter. onResume builds the adapter from cached search items, restores the scroll
 * state, and then decides whether a new search is needed. onPause unregisters both receivers and
 * cancels the last artist search.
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.ArtistActivity;
import no.rensavo.lib.activities.BaseTabActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.adapters.SearchResultArtistsAdapter;
import no.rensavo.lib.events.SearchEventArtists;
import no.rensavo.lib.manager.ArtistSearcher;
import no.rensavo.lib.manager.BatchSearcher;
import no.rensavo.lib.model.Artist;

public class SearchResultsArtistsFragment extends BaseFragment {
    /**
     * Arguments key for the preview flag. Every lifecycle path reads it through getArguments(), so
     * instances need the Bundle that newInstance sets.
     */
    private static final String EXTRA_PREVIEW_MODE = "no.rensavo.lib.fragments.SearchResultsArtistsFragment.preview_mode";
    private static final String ARTIST_LIST_STATE = "artistListState";
    ListView listView;
    SearchResultArtistsAdapter adapter;
    /**
     * Scroll state of the list. It is filled from the saved bundle in onActivityCreated or by
     * onSaveInstanceState, and reapplied by restoreListState once initListView has bound the list.
     */
    Parcelable listState;
    /**
     * The SEARCH_RESULT action also carries playlist events, so only intents that hold the artist
     * extra are handled here.
     */
    BroadcastReceiver searchResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("SearchResultEventArtists")) {
                SearchEventArtists arguments = intent.getParcelableExtra("SearchResultEventArtists");
                // A first page replaces the shown items; later pages are appended to them.
                if (arguments.isInitialSearch()) {
                    adapter.getItems().clear();
                }
                addResults(arguments);
            }
        }
    };
    /**
     * Runs when a new search starts: the list is emptied at once, so old artists are not shown
     * while the new query runs.
     */
    BroadcastReceiver newSearchRequestedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initListView(true);
            // In preview mode no search is started here; that list is filled only from the batch
            // cache or from result broadcasts.
            if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
                String query = intent.getStringExtra("SearchQuery");
                ArtistSearcher.get().search(query);
            }
        }
    };

    public static SearchResultsArtistsFragment newInstance(boolean previewMode) {
        SearchResultsArtistsFragment fragment = new SearchResultsArtistsFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_PREVIEW_MODE, previewMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_artists, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(newSearchRequestedReceiver, new IntentFilter("no.rensavo.SEARCH_REQUESTED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(searchResultsReceiver, new IntentFilter("no.rensavo.SEARCH_RESULT"));
        // The list must be bound before restoreListState, which does nothing while listView is
        // null.
        initListView(false);
        restoreListState();
        if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
            String query = ((SearchResultsSubActivity) getActivity()).getQuery();
            // Searches again only when nothing is shown or when the activity's query differs from
            // the one ArtistSearcher last cached, so returning to the screen reuses cached
            // results.
            if (adapter == null || adapter.getItems() == null || adapter.getItems().isEmpty() || !query.equals(ArtistSearcher.get().cachedQuery)) {
                ArtistSearcher.get().search(query);
            }
            // set padding
            TypedArray styledAttrs = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            // Falls back to zero padding if the theme defines no action bar size.
            int actionBarHeight = (int) styledAttrs.getDimension(0, 0);
            styledAttrs.recycle();
            // The padding goes on the list's grandparent, so the whole content area is pushed down
            // by the action bar height.
            final ViewGroup root = (ViewGroup) listView.getParent().getParent();
            root.setPadding(0, actionBarHeight, 0, 0);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (listView != null) {
            listState = listView.onSaveInstanceState();
            outState.putParcelable(ARTIST_LIST_STATE, listState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable(ARTIST_LIST_STATE);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // When this fragment is visible inside a tab activity whose current tab is not index 1,
        // the item is declined with false and left to another handler.
        if (getUserVisibleHint() && getActivity() instanceof BaseTabActivity && ((BaseTabActivity) getActivity()).getCurrentTab() != 1) {
            return false;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(newSearchRequestedReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(searchResultsReceiver);
        // Cancelling here stops a pending artist search whose results would otherwise arrive after
        // both receivers are unregistered.
        ArtistSearcher.get().cancelLast();
        super.onPause();
    }

    void restoreListState() {
        if (listView != null) {
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }
        }
    }

    /**
     * Called for each result event. It adds the page, marks the adapter continuable only in full
     * mode when more results are reported (otherwise final), then recomputes the preview height.
     */
    public void addResults(SearchEventArtists artistsEvent) {
        adapter.addArtists(artistsEvent.getArtists());
        if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE) && artistsEvent.isMoreAvailable()) {
            adapter.canBeContinued();
        } else {
            adapter.noMoreResults();
        }
        setProperListViewHeight();
    }

    /**
     * Only in preview mode does the list get an explicit height so it fits inside a scrolling
     * parent; full mode keeps the layout's height.
     */
    private void setProperListViewHeight() {
        if (getArguments().getBoolean(EXTRA_PREVIEW_MODE, false)) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int height;
            if (adapter.getCount() == 0) {
                height = 0;
            } else {
                // The height covers count minus one rows of cover plus divider, capped at four. A
                // count of 3 gives two rows, 10 gives four, and a count of 1 gives zero height.
                height = (int) ((getResources().getDimension(R.dimen.cover_m) + getResources().getDimension(R.dimen.small_divider_height)) * (Math.min(4, adapter.getCount() - 1)));
            }
            params.height = height;
            listView.setLayoutParams(params);
            listView.setPadding(0, 0, 0, 0);
            // Consuming every move event keeps the list from handling drags itself, while taps and
            // other actions still reach it.
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true; //Stops scrollview from being scrolled while scrolling in listview.
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Creates or resets the adapter and binds it to the list view. With forceNewList the results
     * are emptied; without it the call returns early once an adapter exists, so repeated onResume
     * calls keep the current results.
     */
    private void initListView(boolean forceNewList) {
        if (adapter != null && !forceNewList) {
            return;
        }
        if (adapter == null) {
            List<Artist> artistItems;
            if (getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
                // Preview mode seeds the list from the batch searcher's cached artists, full mode
                // from the artist searcher's cache; a forced reset or a missing cache starts
                // empty.
                artistItems = BatchSearcher.get().cachedArtistItems;
            } else {
                artistItems = ArtistSearcher.get().cachedItems;
            }
            if (forceNewList || artistItems == null) {
                adapter = new SearchResultArtistsAdapter(getActivity(), new ArrayList<>());
            } else {
                adapter = new SearchResultArtistsAdapter(getActivity(), artistItems);
                // Continuation is offered only in full mode and only when the artist searcher
                // reports more pages.
                if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE) && (ArtistSearcher.get().canContinue())) {
                    adapter.canBeContinued();
                } else {
                    adapter.noMoreResults();
                }
            }
        } else {
            if (forceNewList) {
                adapter.clearResults();
                adapter.notifyDataSetChanged();
            }
        }
        listView = getView().findViewById(R.id.listView);
        listView.setAdapter(adapter);
        setProperListViewHeight();
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // Positions past the end of the item list carry no artist and are ignored on click.
            if (position >= adapter.getItems().size()) {
                return;
            }
            Intent intent = ArtistActivity.getLaunchIntent(BeatApp.getAppContext(), ((Artist) adapter.getItems().get(position)).id);
            getActivity().startActivity(intent);
        });
        registerForContextMenu(listView);
    }
}
