/*
 * Runs a search screen that shows up to three result sections, for albums, tracks and artists.
 * Typing two or more characters sends a local "no.rensavo.SEARCH_REQUESTED" broadcast. This
 * fragment's own receiver picks it up, hides every section and starts the batch search. Results
 * come back as "no.rensavo.SEARCH_RESULT" broadcasts, and each section is then hidden, shown
 * without "see all", or shown with it, depending on its count. The receivers only listen between
 * onResume and onPause. The progress overlay sits in a static field, so the static helpers can
 * toggle it without an instance.
 */
package no.rensavo.lib.fragments;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.adapters.BeatSearchRecentSuggestions;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.events.SearchEventAlbums;
import no.rensavo.lib.events.SearchEventArtists;
import no.rensavo.lib.events.SearchEventTracks;
import no.rensavo.lib.manager.ArtistSearcher;
import no.rensavo.lib.manager.BatchSearcher;
import no.rensavo.lib.manager.ReleaseSearcher;
import no.rensavo.lib.manager.TrackSearcher;
import no.rensavo.lib.utils.Logger;

public class SearchResultsSummaryFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Sections with one to four results show their title and list but hide "see all". Five or more
     * also show "see all".
     */
    public static final int MAX_PREVIEW_COUNT = 4;

    /**
     * Static, so it is shared by every instance; the most recently created view's overlay wins.
     * onDestroyView clears it only when it still points at the dying view.
     */
    private static RelativeLayout rlProgress;
    private EditText etSearch;
    private SearchView searchView;
    /**
     * Last typed text of two or more characters. onResume compares it with BatchSearcher's cached
     * query to decide whether the stored results still apply.
     */
    private String query = "";
    private SearchResultsTracksFragment searchResultsTracksFragment;
    private SearchResultsAlbumsFragment searchResultsAlbumsFragment;
    private SearchResultsArtistsFragment searchResultsArtistsFragment;
    /**
     * The latest result events received. onResume replays their sizes to restore section
     * visibility; with no event yet, a count of 0 is used.
     */
    private SearchEventAlbums albumsEvent;
    private SearchEventTracks tracksEvent;
    private SearchEventArtists artistsEvent;

    private TextView noResultsTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_search_summary, container, false);

        rlProgress = fragmentView.findViewById(R.id.rlProgress);

        fragmentView.findViewById(R.id.seeAllTracksTitle).setOnClickListener(this);
        fragmentView.findViewById(R.id.seeAllAlbumsTitle).setOnClickListener(this);
        fragmentView.findViewById(R.id.seeAllArtistsTitle).setOnClickListener(this);

        noResultsTitle = fragmentView.findViewById(R.id.noResultsTitle);

        // bindSearch runs before initQuery, so previousSearch is null until initQuery sets it to
        // "". No submit can reach the listener in between, because both run in onCreateView.
        bindSearch(fragmentView);
        initQuery();

        return fragmentView;
    }

    private void bindSearch(View search) {
        searchView = search.findViewById(R.id.etSearch);
        // A layout without this SearchView skips all listener setup, and etSearch stays null.
        if (searchView == null) {
            return;
        }
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning true consumes the submit, so no search is launched while sync is
                // unavailable.
                if (!NetworkManager.get().canSync()) {
                    Toast.makeText(getActivity(), R.string.warning_no_sync_available, Toast.LENGTH_LONG).show();
                    return true;
                }
                // Resubmitting the same query only dismisses the keyboard and focus; the searchers
                // keep their results.
                if (previousSearch.equals(s)) {
                    toggleKeyboard();
                    searchView.clearFocus();
                    return true;
                }
                previousSearch = s;
                // The three searchers are cleared before returning false. False lets the
                // SearchView do its default submit through the searchable info set above.
                ReleaseSearcher.get().clean();
                TrackSearcher.get().clean();
                ArtistSearcher.get().clean();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Two or more characters start a live search; a single character does nothing. The
                // broadcast only reaches newSearchRequestedReceiver while this fragment is
                // resumed.
                if (newText.length() > 1) {
                    progressVisible();
                    lastText = newText;
                    query = newText;
                    ReleaseSearcher.get().clean();
                    TrackSearcher.get().clean();
                    ArtistSearcher.get().clean();
                    Intent intent = new Intent("no.rensavo.SEARCH_REQUESTED");
                    intent.putExtra("SearchQuery", newText);
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
                } else if (newText.length() == 0 && lastText.length() > 0) {
                    // Query was cleared: remember the last search as a recent suggestion
                    progressInvisible();
                    // Clearing the field stores the last live query as a recent suggestion; for
                    // example, typing "ab" and then clearing saves "ab". Resetting lastText keeps
                    // a second clear from saving it again.
                    BeatSearchRecentSuggestions suggestions = new BeatSearchRecentSuggestions(getActivity(),
                            BeatApp.solver().config().getAuthority(),
                            BeatApp.solver().config().getModeSearch());
                    suggestions.saveRecentQuery(lastText, null);
                    suggestions.truncateHistoryIfNeeded();
                    lastText = "";
                }
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the search view refills the last submitted query without submitting it
                // and shows the progress overlay.
                searchView.setQuery(previousSearch, false);
                progressVisible();
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    suggestionDidSelect = false;
                }
            }
        });
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int i) {
                suggestionDidSelect = true;
                return false;
            }

            @Override
            public boolean onSuggestionClick(int i) {
                // Column 2 of the clicked suggestion's cursor row is put into the field without
                // submitting. The resulting text change runs onQueryTextChange, which starts a
                // live search when the text is two or more characters long.
                Cursor item = (Cursor) searchView.getSuggestionsAdapter().getItem(i);
                String str = item.getString(2);
                searchView.setQuery(str, false);
                progressVisible();
                suggestionDidSelect = true;
                return false;
            }
        });
        // Finds SearchView's inner platform text field by its resource name, so its hint and text
        // colours can be set from this app's palette.
        int authorID = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);

        etSearch = searchView.findViewById(authorID);

        int searchIconID = searchView.getContext().getResources().getIdentifier("android:drawable/ic_menu_search", null, null);

        etSearch.setHintTextColor(getResources().getColor(R.color.secondary_font));
        etSearch.setTextColor(getResources().getColor(R.color.primary_font));
    }

    private void initQuery() {
        query = "";
        previousSearch = "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The three child lists are added only while the albums or tracks reference is missing, so
        // a repeat call does not stack duplicate fragments.
        if (searchResultsAlbumsFragment == null || searchResultsTracksFragment == null) {
            searchResultsAlbumsFragment = SearchResultsAlbumsFragment.newInstance(true);
            addFragment(R.id.albumsFragment, searchResultsAlbumsFragment);
            searchResultsArtistsFragment = SearchResultsArtistsFragment.newInstance(true);
            addFragment(R.id.artistsFragment, searchResultsArtistsFragment);
            searchResultsTracksFragment = SearchResultsTracksFragment.newInstance(true);
            addFragment(R.id.tracksFragment, searchResultsTracksFragment);
        }
    }

    /**
     * The last submitted query, used to spot a repeated submit and to refill the field when the
     * search view opens.
     */
    CharSequence previousSearch;
    boolean suggestionDidSelect = false;

    @Override
    public void onResume() {
        // Receivers are registered before the visibility checks below, so results broadcast from
        // here on are caught.
        registerReceivers();

        super.onResume();

        // If BatchSearcher's cached query differs from this fragment's query, the stored events
        // would show results for another query. So all sections are hidden, the pending batch
        // search is cancelled, and the method returns without restoring anything.
        if (searchResultsAlbumsFragment != null && searchResultsTracksFragment != null &&
                !query.equals(BatchSearcher.get().cachedQuery)) {
            setTracksResultVisibility(View.GONE);
            setAlbumsResultVisibility(View.GONE);
            setArtistsResultVisibility(View.GONE);
            noResultsTitle.setVisibility(View.GONE);
            BatchSearcher.get().cancel();
            return;
        }

        // Rebuilds each section from its last event: for example, 3 albums shows the title and
        // list without "see all", and no event hides the section.
        if (albumsEvent != null) {
            setResultVisibilityDelayed(albumsEvent.getAlbums().size(), R.id.albumsTitle,
                    R.id.albumsFragment, R.id.seeAllAlbumsTitle);
        } else {
            setResultVisibilityDelayed(0, R.id.albumsTitle,
                    R.id.albumsFragment, R.id.seeAllAlbumsTitle);
        }

        if (tracksEvent != null) {
            setResultVisibilityDelayed(tracksEvent.getTracks().size(), R.id.tracksTitle,
                    R.id.tracksFragment, R.id.seeAllTracksTitle);
        } else {
            setResultVisibilityDelayed(0, R.id.tracksTitle,
                    R.id.tracksFragment, R.id.seeAllTracksTitle);
        }

        if (artistsEvent != null) {
            setResultVisibilityDelayed(artistsEvent.getArtists().size(), R.id.artistsTitle,
                    R.id.artistsFragment, R.id.seeAllArtistsTitle);
        } else {
            setResultVisibilityDelayed(0, R.id.artistsTitle,
                    R.id.artistsFragment, R.id.seeAllArtistsTitle);
        }
    }


    @Override
    public void onPause() {
        unregisterReceivers();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Identity comparison, so a newer instance's overlay stored in the static field is not
        // cleared by an older view being destroyed.
        if (getView() != null && rlProgress == getView().findViewById(R.id.rlProgress)) {
            rlProgress = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.seeAllTracksTitle) {
            // Listening stops before the sub-activity opens, so result broadcasts arriving
            // meanwhile do not change this screen; onResume registers the receivers again. The
            // second argument chooses which result list is opened.
            unregisterReceivers();
            SearchResultsSubActivity.startActivityWith(getActivity(),
                    "no.rensavo.lib.activities.SearchResultsActivity.tracks", "", null);
        } else if (id == R.id.seeAllAlbumsTitle) {
            unregisterReceivers();
            SearchResultsSubActivity.startActivityWith(getActivity(),
                    "no.rensavo.lib.activities.SearchResultsActivity.albums", "", null);
        } else if (id == R.id.seeAllArtistsTitle) {
            unregisterReceivers();
            SearchResultsSubActivity.startActivityWith(getActivity(),
                    "no.rensavo.lib.activities.SearchResultsActivity.artists", "", null);
        }
    }

    /**
     * Hides every section and the no-results label before starting a new batch search, so stale
     * results never mix with the new query.
     */
    BroadcastReceiver newSearchRequestedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setTracksResultVisibility(View.GONE);
            setAlbumsResultVisibility(View.GONE);
            setArtistsResultVisibility(View.GONE);
            noResultsTitle.setVisibility(View.GONE);
            final String query = intent.getStringExtra("SearchQuery");
            // The query goes to search even when it is shorter than two characters; the toast
            // below only warns. A null query gets no toast.
            BatchSearcher.get().search(query);

            if (query != null && query.length() < 2) {
                Toast.makeText(SearchResultsSummaryFragment.this.getActivity(), R.string.at_least_two_symbols, Toast.LENGTH_LONG).show();
            }

        }
    };

    /**
     * Handles search results. One intent may carry any mix of the three event extras, and sections
     * not present keep their current visibility.
     */
    BroadcastReceiver searchResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A result can arrive while the activity is finishing or detached, and every view
            // lookup here goes through getActivity().
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (intent.hasExtra("SearchResultEventAlbums")) {
                albumsEvent = intent.getParcelableExtra("SearchResultEventAlbums");
                setResultVisibilityDelayed(albumsEvent.getAlbums().size(), R.id.albumsTitle,
                        R.id.albumsFragment, R.id.seeAllAlbumsTitle);
            }
            if (intent.hasExtra("SearchResultEventTracks")) {
                tracksEvent = intent.getParcelableExtra("SearchResultEventTracks");
                setResultVisibilityDelayed(tracksEvent.getTracks().size(), R.id.tracksTitle,
                        R.id.tracksFragment, R.id.seeAllTracksTitle);
            }
            if (intent.hasExtra("SearchResultEventArtists")) {
                artistsEvent = intent.getParcelableExtra("SearchResultEventArtists");
                setResultVisibilityDelayed(artistsEvent.getArtists().size(), R.id.artistsTitle,
                        R.id.artistsFragment, R.id.seeAllArtistsTitle);
            }
            progressInvisible();
            // Checked after every result broadcast. While other sections are still hidden from the
            // new request, the label stays up until some list becomes visible.
            noResultsTitle.setVisibility(isAnyFragmentVisible() ? View.GONE : View.VISIBLE);
        }
    };

    private void registerReceivers() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(newSearchRequestedReceiver, new IntentFilter("no.rensavo.SEARCH_REQUESTED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                .registerReceiver(searchResultsReceiver, new IntentFilter("no.rensavo.SEARCH_RESULT"));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(newSearchRequestedReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(searchResultsReceiver);
    }

    /**
     * All three helpers look views up through the activity rather than the fragment view, so they
     * need an attached activity.
     */
    private void setTracksResultVisibility(int visibility) {
        getActivity().findViewById(R.id.tracksFragment).setVisibility(visibility);
        getActivity().findViewById(R.id.tracksTitle).setVisibility(visibility);
        getActivity().findViewById(R.id.seeAllTracksTitle).setVisibility(visibility);
    }

    private void setAlbumsResultVisibility(int visibility) {
        getActivity().findViewById(R.id.albumsFragment).setVisibility(visibility);
        getActivity().findViewById(R.id.albumsTitle).setVisibility(visibility);
        getActivity().findViewById(R.id.seeAllAlbumsTitle).setVisibility(visibility);
    }

    private void setArtistsResultVisibility(int visibility) {
        getActivity().findViewById(R.id.artistsFragment).setVisibility(visibility);
        getActivity().findViewById(R.id.artistsTitle).setVisibility(visibility);
        getActivity().findViewById(R.id.seeAllArtistsTitle).setVisibility(visibility);
    }

    /**
     * Runs immediately on the calling thread. Worked cases: 0 hides the title, list and "see all";
     * 4 shows the title and list only; 7 shows all three.
     */
    private void setResultVisibilityDelayed(final int resultCount, final int title, final int fragment, final int seeAll) {
        // Returns without changes when detached or finishing, so broadcasts and onResume cannot
        // reach a null activity here.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (resultCount == 0) {
            Logger.e(resultCount + " GONE: " + getActivity().findViewById(fragment).toString());
            getActivity().findViewById(fragment).setVisibility(View.GONE);
            getActivity().findViewById(title).setVisibility(View.GONE);
            getActivity().findViewById(seeAll).setVisibility(View.GONE);
        } else {
            if (resultCount <= MAX_PREVIEW_COUNT) {
                Logger.e(resultCount + " PART: " + getActivity().findViewById(fragment).toString());
                getActivity().findViewById(seeAll).setVisibility(View.GONE);
                getActivity().findViewById(fragment).setVisibility(View.VISIBLE);
                getActivity().findViewById(title).setVisibility(View.VISIBLE);
            } else {
                Logger.e(resultCount + " VISIBLE: " + getActivity().findViewById(fragment).toString());
                getActivity().findViewById(fragment).setVisibility(View.VISIBLE);
                getActivity().findViewById(title).setVisibility(View.VISIBLE);
                getActivity().findViewById(seeAll).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the list containers are checked, not their titles. Each visible list was set together
     * with its title in setResultVisibilityDelayed.
     */
    private boolean isAnyFragmentVisible() {
        return getActivity().findViewById(R.id.albumsFragment).getVisibility() == View.VISIBLE ||
                getActivity().findViewById(R.id.tracksFragment).getVisibility() == View.VISIBLE ||
                getActivity().findViewById(R.id.artistsFragment).getVisibility() == View.VISIBLE;
    }

    /**
     * The last text of two or more characters. It stays set after a shorter edit, so clearing the
     * field from one character still saves it.
     */
    String lastText = "";

    /**
     * Static, so result lists can call it without a fragment instance. It does nothing when no
     * view has stored an overlay.
     */
    public static void progressVisible() {
        RelativeLayout rlProgress = SearchResultsSummaryFragment.rlProgress;
        if (rlProgress != null) {
            rlProgress.setVisibility(View.VISIBLE);
        }
    }

    public static void progressInvisible() {
        RelativeLayout rlProgress = SearchResultsSummaryFragment.rlProgress;
        if (rlProgress != null) {
            rlProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The search result lists' "no more results" footer, set on every bind. With nothing found it
     * reads nothing-found and the progress is hidden; otherwise it shows the layout's own text, kept
     * as the tag when the footer is first inflated.
     */
    public static View noMoreResultsRow(LayoutInflater inflater, View convertView, boolean nothingFound) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.no_more_results, null);
            TextView inflated = convertView.findViewById(R.id.txtMessage);
            // The layout's original text is kept as the tag at inflation. A recycled footer that
            // last showed nothing-found can then get its original text back.
            inflated.setTag(inflated.getText());
        }
        TextView txtMessage = convertView.findViewById(R.id.txtMessage);
        if (nothingFound) {
            txtMessage.setText(R.string.search_nothing_found);
            // A nothing-found footer means searching is over, so the shared overlay is hidden from
            // here as well.
            progressInvisible();
        } else {
            txtMessage.setText((CharSequence) txtMessage.getTag());
        }
        return convertView;
    }
}
