/*
 * Adds one trailing row after the albums shown by AlbumsV2Adapter, which draws the album rows and
 * provides items and inflater. While more results are expected, the trailing row is a loading row,
 * and drawing it asks ReleaseSearcher to continue the search once. After noMoreResults it becomes
 * a no-more-results row. A fetch cycle runs in this order: the loading row fires a request, the
 * caller adds the albums, then canBeContinued allows the next request. clearResults starts a new
 * cycle.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.gpmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.fragments.SearchResultsSummaryFragment;
import no.rensavo.lib.manager.ReleaseSearcher;
import no.rensavo.lib.model.AlbumInfo;

public class SearchResultAlbumsAdapter extends AlbumsV2Adapter {

    /**
     * The row types let the list recycle each kind separately; TYPE_MAX_COUNT works out to 3.
     */
    private static final int  TYPE_ITEM = 0;
    private static final int  TYPE_LOADING = 1;
    private static final int  TYPE_NO_MORE_RESULTS = 2;
    private static final int  TYPE_MAX_COUNT = TYPE_NO_MORE_RESULTS+1;

    public boolean m_firedSearchEvent = false;
    private boolean m_moreResults = true;

    public SearchResultAlbumsAdapter(Context context, List<AlbumInfo> items) {
        super(context, R.layout.listitem_album_lists, items);
    }

    @Override
    public int getCount() {
        // For example, 10 albums give 11 rows, and position 10 is the trailing row.
        return items.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last album is the trailing row; its type depends on
        // m_moreResults.
        if(position == items.size())
        {
            if (m_moreResults)
            {
                return TYPE_LOADING;
            }
            else
            {
                return TYPE_NO_MORE_RESULTS;
            }
        }
        else
        {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_ITEM:
                // Album rows are drawn by the superclass.
                result = super.getView(position, convertView, parent);
                break;
            case TYPE_LOADING:
                result = getNextResultsRow(position, convertView, parent);
                break;
            case TYPE_NO_MORE_RESULTS:
                result = noMoreResultsRow(position, convertView, parent);
                break;
            default:
                result = convertView;
                break;
        }

        return result;
    }

    private View noMoreResultsRow(int position, View convertView, ViewGroup parent) {
        return SearchResultsSummaryFragment.noMoreResultsRow(inflater, convertView, items.size() == 0);
    }

    private View getNextResultsRow(int position, View convertView, ViewGroup parent) {
        View result;
        // A request is fired at most once until canBeContinued resets the flag. With no albums the
        // loading row is shown but no request is made.
        if (!m_firedSearchEvent && !items.isEmpty())
        {
            ReleaseSearcher.get().continueSearch();
            m_firedSearchEvent = true;
        }
        if (convertView != null)
        {
            result = convertView;
        }
        else
        {
            // The loading row is inflated with no parent; a recycled loading row is returned as it
            // is.
            result = inflater.inflate(R.layout.next_results, null);
        }
        return result;
    }

    public void addAlbums(ArrayList<AlbumInfo> albums)
    {
        // The albums are appended to the shared list, and the refresh redraws the trailing row
        // after them.
        items.addAll(albums);
        notifyDataSetChanged();
    }

    public void canBeContinued()
    {
        m_firedSearchEvent = false;
    }

    public boolean getInSearch()
    {
        return m_firedSearchEvent;
    }

    public void noMoreResults ()
    {
        m_moreResults = false;
    }

    /**
     * Both flags go back to their start values so the next search shows a loading row and may fire
     * again; clear() is ArrayAdapter's.
     */
    public void clearResults()
    {
        m_firedSearchEvent = false;
        m_moreResults = true;
        clear();
    }

    public List<AlbumInfo> getItems() {
        return items;
    }

}
