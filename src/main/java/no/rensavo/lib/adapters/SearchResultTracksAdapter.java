/*
 * Lists track search results with a trailing footer row that asks the track searcher for the next
 * page when it is drawn, using the same paging scheme as the playlist results adapter. The footer
 * reads as loading until noMoreResults is called, then becomes a no-more-results row.
 * m_firedSearchEvent limits requests to one per page: getNextResultsRow sets it, canBeContinued
 * clears it, and addTracks appends what arrives.
 */
package no.rensavo.lib.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.gpmusic.R;

import java.util.List;

import no.rensavo.lib.fragments.SearchResultsSummaryFragment;
import no.rensavo.lib.manager.TrackSearcher;
import no.rensavo.lib.model.Track;

public class SearchResultTracksAdapter extends IndexedTracksAdapter {
  private boolean m_firedSearchEvent = false;

  private boolean m_moreResults = true;

  private static final int TYPE_ITEM = 0;

  private static final int TYPE_MAX_COUNT = 3;

  private static final int TYPE_LOADING = 1;
  private static final int TYPE_NO_MORE_RESULTS = 2;

  /**
   * Adds one footer position after the tracks, so an empty list still has a count of 1 and shows a
   * footer.
   */
  public int getCount() {
    return items.size() + 1;
  }

  @Override
  public int getViewTypeCount() {
    return TYPE_MAX_COUNT;
  }

  public int getItemViewType(int position) {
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

  public SearchResultTracksAdapter(AppCompatActivity ctx, List<Track> items) {
    super(ctx, items);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Track rows go to the indexed adapter's own view; only the footer rows are drawn in this
    // class.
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
    // Passes whether the list is empty, so the footer can differ for a search with no hits at all.
    return SearchResultsSummaryFragment.noMoreResultsRow(inflater, convertView, items.size() == 0);
  }

  private View getNextResultsRow(int position, View convertView, ViewGroup parent) {
    if (m_firedSearchEvent == false && !items.isEmpty()) {
      TrackSearcher.get().continueSearch();
      m_firedSearchEvent = true;
    }
    if (convertView == null)
      convertView = inflater.inflate(R.layout.next_results, null);
    return convertView;
  }

  public void canBeContinued() {
    m_firedSearchEvent = false;
  }

  public void noMoreResults() {
    m_moreResults = false;
  }

  public void addTracks(List<Track> tracks) {
    this.items.addAll(tracks);
    notifyDataSetChanged();
  }

  /**
   * Resets paging so a new query starts with a loading footer and may request further pages again.
   */
  public void clearResults() {
    m_firedSearchEvent = false;
    m_moreResults = true;
    clear();
  }

  public List<Track> getTracks() {
    return items;
  }
}
