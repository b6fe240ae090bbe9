/*
 * Shows an artist's top results as two preview sections, albums and tracks, each backed by a
 * preview-mode child fragment with a title and a see-all link. On each resume both sections are
 * hidden and a BatchArtistTopSearcher search is started for the artist id from the host activity.
 * Result broadcasts then reveal each section according to how many items came back. The see-all
 * links open the full sub-search screen for that kind of result.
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

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.SearchResultsArtistActivity;
import no.rensavo.lib.activities.SearchResultsSubActivity;
import no.rensavo.lib.events.SearchEventAlbums;
import no.rensavo.lib.events.SearchEventTracks;
import no.rensavo.lib.manager.BatchArtistTopSearcher;

public class SearchResultsArtistTopFragment extends BaseFragment implements View.OnClickListener {

    private static final String EXTRA_PREVIEW_MODE = "no.rensavo.lib.fragments.SearchResultsArtistTopFragment.preview_mode";

    /**
     * Created once in onActivityCreated and kept, so the child fragments are not added a second
     * time.
     */
    private SearchResultsTracksFragment searchResultsTracksFragment;
    private SearchResultsAlbumsFragment searchResultsAlbumsFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_artist_top, container, false);

        v.findViewById(R.id.seeAllTracksTitle).setOnClickListener(this);
        v.findViewById(R.id.seeAllAlbumsTitle).setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The preview fragments are added and the tracks section hidden. The tracks section
        // appears again only through a result broadcast.
        if(searchResultsAlbumsFragment == null || searchResultsTracksFragment == null){
            addFragment(R.id.albumsFragment, searchResultsAlbumsFragment = SearchResultsAlbumsFragment.newInstance(true));
            addFragment(R.id.tracksFragment, searchResultsTracksFragment = SearchResultsTracksFragment.newInstance(true));
            setTracksResultVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // The receiver is registered before super.onResume and removed in onPause, so broadcasts
        // are handled only while this fragment is resumed.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(searchResultsReceiver, new IntentFilter("no.rensavo.SEARCH_RESULT"));
        super.onResume();
        // Both sections start hidden on every resume; a result broadcast that follows the search
        // below reveals them.
        if(searchResultsAlbumsFragment != null)
            setAlbumsResultVisibility(View.GONE);
        if(searchResultsTracksFragment != null)
            setTracksResultVisibility(View.GONE);

        // The artist id, not the title, is the search key here; the cast assumes the host is
        // SearchResultsArtistActivity.
        String query = ((SearchResultsArtistActivity) getActivity()).getArtistId();
        BatchArtistTopSearcher.get().search(query);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(searchResultsReceiver);
        super.onPause();
    }

    BroadcastReceiver searchResultsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A single broadcast may carry album results, track results, or both, and each one
            // updates only its own section.
            if (intent.hasExtra("SearchResultEventAlbums")) {
                SearchEventAlbums searchResultEventAlbums = (SearchEventAlbums) intent.getParcelableExtra("SearchResultEventAlbums");
                setResultVisibilityDelayed(searchResultEventAlbums.getAlbums().size(), R.id.albumsTitle, R.id.albumsFragment, R.id.seeAllAlbumsTitle);
            }
            if (intent.hasExtra("SearchResultEventTracks")) {
                SearchEventTracks searchResultEventTracks = (SearchEventTracks) intent.getParcelableExtra("SearchResultEventTracks");
                setResultVisibilityDelayed(searchResultEventTracks.getTracks().size(), R.id.tracksTitle, R.id.tracksFragment, R.id.seeAllTracksTitle);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.seeAllTracksTitle) {
            // The search key is the artist-id prefix followed by the id; an id of 42 gives the
            // prefix with 42 appended. The title is passed as the screen's display text.
            SearchResultsSubActivity.startActivityWith(
                    getActivity(),
                    "no.rensavo.lib.activities.SearchResultsActivity.tracks",
                    "no.rensavo.lib.manager.artistId" + ((SearchResultsArtistActivity) getActivity()).getArtistId(),
                    ((SearchResultsArtistActivity) getActivity()).getArtistTitle());
        } else if (id == R.id.seeAllAlbumsTitle) {
            SearchResultsSubActivity.startActivityWith(
                    getActivity(),
                    "no.rensavo.lib.activities.SearchResultsActivity.albums",
                    "no.rensavo.lib.manager.artistId" + ((SearchResultsArtistActivity) getActivity()).getArtistId(),
                    ((SearchResultsArtistActivity) getActivity()).getArtistTitle());
        }
    }

    /**
     * The views are looked up through the activity, so these helpers need the fragment to be
     * attached and its layout placed in the activity's view hierarchy.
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

    /**
     * Visibility follows the result count: 0 hides the title, list and see-all link; 1 to 5 shows
     * the title and list but hides see-all; more than 5 shows all three. For example, 3 albums
     * show the section without see-all. A broadcast that arrives after detaching is ignored.
     */
    private void setResultVisibilityDelayed(int size, int titleId, int viewId, int buttonId) {
        if (getActivity() == null) {
            return;
        }
        if (size == 0) {
            getActivity().findViewById(viewId).setVisibility(View.GONE);
            getActivity().findViewById(titleId).setVisibility(View.GONE);
            getActivity().findViewById(buttonId).setVisibility(View.GONE);
        } else {
            SearchResultsArtistActivity activity = (SearchResultsArtistActivity) getActivity();
            if (size <= 5) {
                getActivity().findViewById(buttonId).setVisibility(View.GONE);
                getActivity().findViewById(viewId).setVisibility(View.VISIBLE);
                getActivity().findViewById(titleId).setVisibility(View.VISIBLE);
            } else {
                getActivity().findViewById(viewId).setVisibility(View.VISIBLE);
                getActivity().findViewById(titleId).setVisibility(View.VISIBLE);
                getActivity().findViewById(buttonId).setVisibility(View.VISIBLE);
            }
        }
    }
}
