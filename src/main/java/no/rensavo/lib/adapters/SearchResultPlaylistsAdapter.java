/*
 * Shows playlist search results in a list with one extra footer row after the last playlist, and
 * asks the playlist searcher for the next page when that footer is drawn. The footer is a loading
 * row while more results may come, and a no-more-results row once noMoreResults has been called.
 * m_firedSearchEvent allows one continueSearch call per page: it is set when the request goes out
 * and cleared by canBeContinued. addPlaylists appends the page that arrives, and clearResults
 * resets both flags and empties the list for a new search.
 */
package no.rensavo.lib.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import co.gpmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.fragments.SearchResultsSummaryFragment;
import no.rensavo.lib.manager.PlaylistSearcher;
import no.rensavo.lib.model.PlaylistInfo;

public class SearchResultPlaylistsAdapter extends PlaylistsV2Adapter {
    /**
     * True while a continuation request is pending; the same value is read through getInSearch.
     */
    public boolean m_firedSearchEvent = false;

    private boolean m_moreResults = true;

    private static final int TYPE_ITEM = 0;

    private static final int TYPE_MAX_COUNT = 3;

    private static final int TYPE_LOADING = 1;
    private static final int TYPE_NO_MORE_RESULTS = 2;

    /**
     * One more than the playlist count, for the footer row: with 10 playlists, positions 0 to 9
     * are items and position 10 is the footer.
     */
    public int getCount() {
        return items.size() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    public int getItemViewType(int position) {
        // Only the last position is the footer, and its type depends on whether more results may
        // still arrive.
        if (position == items.size()) {
            if (m_moreResults) {
                return TYPE_LOADING;
            } else {
                return TYPE_NO_MORE_RESULTS;
            }
        } else {
            return TYPE_ITEM;
        }
    }

    public SearchResultPlaylistsAdapter(FragmentActivity ctx, List<PlaylistInfo> items) {
        super(ctx, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);

        switch (rowType) {
            case TYPE_ITEM:
                convertView = super.getView(position, convertView, parent);
                break;
            case TYPE_LOADING:
                convertView = getNextResultsRow(position, convertView, parent);
                break;
            case TYPE_NO_MORE_RESULTS:
                convertView = noMoreResultsRow(position, convertView, parent);
                break;
            default:
                break;
        }
        return convertView;
    }

    private View noMoreResultsRow(int position, View convertView, ViewGroup parent) {
        return SearchResultsSummaryFragment.noMoreResultsRow(inflater, convertView, items.size() == 0);
    }

    private View getNextResultsRow(int position, View convertView, ViewGroup parent) {
        // Drawing the footer triggers the next page, but only once until canBeContinued clears the
        // flag. It never fires for an empty list, so a search with no hits shows the footer
        // without asking for more.
        if (m_firedSearchEvent == false && !items.isEmpty()) {
            PlaylistSearcher.get().continueSearch();
            m_firedSearchEvent = true;
        }
        if (convertView == null)
            convertView = inflater.inflate(R.layout.next_results, null);
        return convertView;
    }

    public void addPlaylists(ArrayList<PlaylistInfo> playlistInfos) {
        this.items.addAll(playlistInfos);
        notifyDataSetChanged();
    }

    public void canBeContinued() {
        m_firedSearchEvent = false;
    }

    public boolean getInSearch() {
        return m_firedSearchEvent;
    }

    public void noMoreResults() {
        m_moreResults = false;
    }

    public void clearResults() {
        m_firedSearchEvent = false;
        m_moreResults = true;
        clear();
    }

    public List<PlaylistInfo> getItems() {
        return items;
    }
}
