/*
 * Binds user search results to artist-style rows, each showing the user's name over a stub cover
 * image, and adds a footer row after the last user. Unlike the playlist and track result adapters,
 * it builds the user rows itself, through a ViewHolder stored in the view tag. Drawing the footer
 * asks the user searcher for the next page once, until canBeContinued clears m_firedSearchEvent.
 * addUsers appends the page and notifyDataSetChanged redraws the list. After noMoreResults the
 * footer becomes a no-more-results row until clearResults starts over.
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
import no.rensavo.lib.manager.UserSearcher;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.ValidationUtils;

public class SearchResultUsersAdapter extends ArrayAdapter<User> {

  private boolean m_firedSearchEvent = false;

  private boolean m_moreResults = true;

  private static final int TYPE_ITEM = 0;

  private static final int TYPE_MAX_COUNT = 3;

  private static final int TYPE_LOADING = 1;
  private static final int TYPE_NO_MORE_RESULTS = 2;

  public int getCount() {
    // Counts from the local items list plus one footer: with 3 users, positions 0 to 2 are users
    // and position 3 is the footer.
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


  public SearchResultUsersAdapter(Context ctx, List<User> items) {
    super(ctx, R.layout.listitem_artist, items);
    // items holds the same list that was passed to the superclass, and the count and the rows are
    // read from it.
    this.ctx = ctx;
    this.items = items;
    inflater =
            (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  Context ctx;
  List<User> items;
  final LayoutInflater inflater;

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int rowType = getItemViewType(position);

    switch (rowType) {
      case TYPE_ITEM:
        convertView = getUserView(position, convertView, parent);
        break;
      case TYPE_LOADING:
        convertView = getNextResultsRow(position, convertView, parent);
        break;
      case TYPE_NO_MORE_RESULTS:
        convertView = noMoreResultsRow(position, convertView, parent);
        break;
    }
    return convertView;
  }

  private View getUserView(int position, View convertView, ViewGroup parent) {
    User stub = items.get(position);
    ViewHolder holder;
    // Reuses the holder only when the recycled view carries one; a view with no tag is replaced by
    // a freshly inflated row.
    if (convertView != null && convertView.getTag() != null) {
      holder = (ViewHolder) convertView.getTag();
    } else {
      convertView = inflater.inflate(R.layout.listitem_artist, parent, false);

      holder = new ViewHolder();
      holder.txtName = convertView.findViewById(R.id.txtArtistName);
      holder.imgCover = convertView.findViewById(R.id.imgCover);

      convertView.setTag(holder);
    }

    // Builds the name as the first name (or a single space if there is none), then a space and the
    // last name if present. For example, "A" and "B" give "A B", while no first name with "B"
    // gives two spaces then "B".
    holder.txtName.setText(new StringBuilder()
            .append(ValidationUtils.present(stub.firstname) ? stub.firstname : " ")
            .append(ValidationUtils.present(stub.lastname) ? " " + stub.lastname : "")
            .toString());
    // Every user row shows the same placeholder cover.
    holder.imgCover.setImageResource(R.drawable.cover_stub_256);

    return convertView;
  }


  private View noMoreResultsRow(int position, View convertView, ViewGroup parent) {
    return SearchResultsSummaryFragment.noMoreResultsRow(inflater, convertView, items.size() == 0);
  }

  private View getNextResultsRow(int position, View convertView, ViewGroup parent) {
    // Requests one more page only when no request is pending and there is at least one user.
    if (m_firedSearchEvent == false && !items.isEmpty()) {
      UserSearcher.get().continueSearch();
      m_firedSearchEvent = true;
    }
    if (convertView == null)
      convertView = inflater.inflate(R.layout.next_results, null);
    return convertView;
  }

  class ViewHolder {
    ImageView imgCover;
    TextView txtName;
  }

  public void canBeContinued() {
    m_firedSearchEvent = false;
  }

  public void noMoreResults() {
    m_moreResults = false;
  }

  /**
   * Appends the next page and redraws, which moves the footer below the new users.
   */
  public void addUsers(ArrayList<User> users) {
    this.items.addAll(users);
    notifyDataSetChanged();
  }

  public void clearResults() {
    m_firedSearchEvent = false;
    m_moreResults = true;
    clear();
  }

  public List<User> getItems() {
    return items;
  }

}
