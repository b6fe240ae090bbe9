/*
 * Lists users found by search and opens a user's page when a row is tapped, in the same full or
 * preview modes as the track results. onResume registers two local receivers, builds the adapter
 * once and asks UserSearcher for users when the list is empty or the query has changed; onPause
 * unregisters them and cancels the last user search. SEARCH_RESULT broadcasts add users to the
 * adapter, and SEARCH_REQUESTED clears the list and searches again. The list's scroll state is
 * saved in onSaveInstanceState, read back in onActivityCreated and applied by restoreListState on
 * resume.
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
import no.rensavo.lib.activities.BaseTabActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.activities.UserActivity;
import no.rensavo.lib.adapters.SearchResultUsersAdapter;
import no.rensavo.lib.events.SearchEventUsers;
import no.rensavo.lib.manager.UserSearcher;
import no.rensavo.lib.model.User;

public class SearchResultsUsersFragment extends BaseFragment {
    private static final String EXTRA_PREVIEW_MODE = "no.rensavo.lib.fragments.SearchResultsUsersFragment.preview_mode";
    /**
     * Bundle key for the saved list view state.
     */
    private static final String ARTIST_LIST_STATE = "artistListState";
    /**
     * Created lazily by initListView; null until the first resume.
     */
    SearchResultUsersAdapter adapter;
    /**
     * Last saved list state, applied by restoreListState after the list is rebuilt.
     */
    Parcelable listState;
    ListView listView;

    public static SearchResultsUsersFragment newInstance(boolean previewMode) {
        SearchResultsUsersFragment fragment = new SearchResultsUsersFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_PREVIEW_MODE, previewMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_artists, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(newSearchRequestedReceiver, new IntentFilter("no.rensavo.SEARCH_REQUESTED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(searchResultsReceiver, new IntentFilter("no.rensavo.SEARCH_RESULT"));
        initListView(false);
        restoreListState();

        if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
            // Outside preview mode the host must be a SearchResultsSubActivity, or this cast
            // fails.
            String query = ((SearchResultsSubActivity) getActivity()).getQuery();
            // Searches only when there are no users to show or the query differs from
            // UserSearcher's cached one.
            if ((adapter == null) || (adapter.getItems() == null) || (adapter.getItems().isEmpty()) || (!query.equals(UserSearcher.get().cachedQuery))) {
                UserSearcher.get().search(query);
            }

            TypedArray styledAttributes = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
            styledAttributes.recycle();
            ((ViewGroup) listView.getParent().getParent()).setPadding(0, mActionBarSize, 0, 0);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the list exists.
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
        // In a tab activity, a visible fragment leaves the selection to others unless tab index 1
        // is current.
        if (getUserVisibleHint() && (getActivity() instanceof BaseTabActivity)) {
            if (((BaseTabActivity) getActivity()).getCurrentTab() != 1) {
                return false;
            }
        }
        return super.onContextItemSelected(item);
    }

    BroadcastReceiver searchResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("SearchResultEventArtists")) {
                SearchEventUsers event = intent.getParcelableExtra("SearchResultEventArtists");
                // An initial search empties the list first so a new query replaces old users;
                // later pages add to it.
                if (event.isInitialSearch()) {
                    adapter.getItems().clear();
                }
                addResults(event);
            }
        }
    };

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(newSearchRequestedReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                unregisterReceiver(searchResultsReceiver);

        /* cancel the pending user search */
        UserSearcher.get().cancelLast();
        super.onPause();
    }

    void restoreListState() {
        // A no-op until both the list and a saved state exist.
        if (listView != null && listState != null) {
            listView.onRestoreInstanceState(listState);
        }
    }

    public void addResults(SearchEventUsers event) {
        adapter.addUsers(event.getUsers());
        // Preview mode always reports no more results.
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
            initListView(true);
            if (!getArguments().getBoolean(EXTRA_PREVIEW_MODE)) {
                String query = intent.getStringExtra("SearchQuery");
                UserSearcher.get().search(query);
            }
        }
    };

    private void setProperListViewHeight() {
        if (getArguments().getBoolean(EXTRA_PREVIEW_MODE, false)) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Height covers min(4, count - 1) rows of cover_m plus a divider: 3 items give 2 rows,
            // an empty adapter gives 0; drags are consumed so it does not scroll.
            int maxHeightItem = Math.min(4, adapter.getCount() - 1);
            params.height = (adapter.getCount() == 0) ? 0 : (int) ((getResources().getDimension(R.dimen.cover_m) + getResources().getDimension(R.dimen.small_divider_height)) * maxHeightItem);
            listView.setLayoutParams(params);
            listView.setPadding(0, 0, 0, 0);
            listView.setOnTouchListener((view1, motionEvent) -> motionEvent.getAction() == MotionEvent.ACTION_MOVE);
        }
    }

    private void initListView(boolean forceRestart) {
        if (adapter != null && !forceRestart) {
            return;
        }
        if (adapter == null) {
            List<User> items = UserSearcher.get().cachedItems;
            // A forced restart or empty cache starts from a new empty list; otherwise the adapter
            // gets UserSearcher's cached users and its continuation state.
            if ((forceRestart) || (items == null)) {
                adapter = new SearchResultUsersAdapter(getActivity(), new ArrayList<>());
            } else {
                adapter = new SearchResultUsersAdapter(getActivity(), items);
                if (getArguments().getBoolean(EXTRA_PREVIEW_MODE) || !UserSearcher.get().canContinue()) {
                    adapter.noMoreResults();
                } else {
                    adapter.canBeContinued();
                }
            }

        } else {
            adapter.clearResults();
            adapter.notifyDataSetChanged();
        }

        // The list view is looked up after the adapter is chosen, then given it again on every
        // rebuild.
        listView = (ListView) getView().findViewById(R.id.listView);
        listView.setAdapter(adapter);
        setProperListViewHeight();
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            /* ignore clicks past the last user */
            if (i >= adapter.getItems().size()) {
                return;
            }
            Intent intent = new Intent(getActivity(), UserActivity.class);
            intent.putExtra("UserId", adapter.getItems().get(i).id);
            getActivity().startActivity(intent);
        });

        registerForContextMenu(listView);
    }
}
