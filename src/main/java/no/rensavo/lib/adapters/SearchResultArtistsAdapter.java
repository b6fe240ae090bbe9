/*
 * Lists artist search results followed by one extra trailing row. While more results are expected,
 * that row is a loading row, and drawing it asks ArtistSearcher to continue the search once per
 * cycle. After noMoreResults it shows the shared no-more-results row from
 * SearchResultsSummaryFragment. Artist rows show the name and a GlideUtils-loaded image over the
 * 512 artist stub. The caller drives the cycle: add results with addArtists, re-arm fetching with
 * canBeContinued, and reset everything with clearResults.
 */
package no.rensavo.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.gpmusic.R;

import java.util.ArrayList;
import java.util.List;

import no.rensavo.lib.fragments.SearchResultsSummaryFragment;
import no.rensavo.lib.manager.ArtistSearcher;
import no.rensavo.lib.model.Artist;
import no.rensavo.lib.utils.GlideUtils;

public class SearchResultArtistsAdapter extends ArrayAdapter<Artist> {

    /**
     * Three row types, so the list keeps recycled artist rows apart from the trailing rows;
     * TYPE_MAX_COUNT works out to 3.
     */
    private static final int  TYPE_ITEM = 0;
    private static final int  TYPE_LOADING = 1;
    private static final int  TYPE_NO_MORE_RESULTS = 2;
    private static final int  TYPE_MAX_COUNT = TYPE_NO_MORE_RESULTS+1;

    private boolean m_firedSearchEvent = false;
    private boolean m_moreResults = true;
    Context ctx;
    List<Artist> items;
    final LayoutInflater inflater;

    public SearchResultArtistsAdapter(Context ctx, List<Artist> items){
        super(ctx, R.layout.listitem_artist, items);
        this.ctx = ctx;
        this.items = items;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // For example, 5 artists give 6 rows, and position 5 is the trailing row.
        return items.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below items.size() are artists; the one equal to it is the trailing row,
        // loading while m_moreResults is true and no-more-results after that.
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
                result = getArtistView(position, convertView, parent);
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

    /**
     * Because each type is recycled separately, convertView here is normally an earlier artist
     * row; the tag check still guards views without a holder by inflating a fresh one.
     */
    private View getArtistView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final Artist item = items.get(position);

        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_artist, parent, false);
            holder = new ViewHolder();
            holder.txtName = convertView.findViewById(R.id.txtArtistName);
            holder.imgCover = convertView.findViewById(R.id.imgCover);
            convertView.setTag(holder);
        }

        holder.txtName.setText(item.title);

        // The image is set on every bind so a recycled row never keeps the previous artist's
        // picture.
        GlideUtils.load(ctx, item.coverUrl, R.drawable.artist_stub_512, holder.imgCover);

        return convertView;
    }

    private View noMoreResultsRow(int position, View convertView, ViewGroup parent) {
        // The flag tells the shared row whether the search returned nothing at all.
        return SearchResultsSummaryFragment.noMoreResultsRow(inflater, convertView, items.size() == 0);
    }

    private View getNextResultsRow(int position, View convertView, ViewGroup parent) {
        View result;
        // A request is fired only when none is pending and at least one artist is listed. An empty
        // list shows the loading row without asking for more.
        if (!m_firedSearchEvent && !items.isEmpty())
        {
            ArtistSearcher.get().continueSearch();
            m_firedSearchEvent = true;
        }
        if (convertView != null)
        {
            result = convertView;
        }
        else
        {
            // The loading row is inflated without a parent and reused as it is when recycled.
            result = inflater.inflate(R.layout.next_results, null);
        }
        return result;
    }

    /**
     * Called after a batch arrives so the next time the loading row is drawn it may request again.
     */
    public void canBeContinued()
    {
        m_firedSearchEvent = false;
    }

    /**
     * From the next redraw, the trailing row shows the no-more-results view instead of loading.
     */
    public void noMoreResults ()
    {
        m_moreResults = false;
    }

    public void addArtists(ArrayList<Artist> results)
    {
        // The results are appended to the shared list, which moves the trailing row to the new
        // end.
        items.addAll(results);
        notifyDataSetChanged();
    }

    public void clearResults()
    {
        // Resets both flags to their start values for a new search before emptying the list with
        // ArrayAdapter's clear().
        m_firedSearchEvent = false;
        m_moreResults = true;
        clear();
    }

    public List<Artist> getItems() {
        return items;
    }


    /**
     * Cached name and image views, stored as the row tag.
     */
    class ViewHolder {
        TextView txtName;
        ImageView imgCover;
    }

}
