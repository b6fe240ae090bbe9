/*
 * Shows one category of search results (albums, tracks, artists, playlists or users) in a single
 * fragment, chosen by a mode string in the launching Intent. Callers start it through
 * startActivityWith, which packs the mode, the query and an optional artist title as extras.
 * onCreate reads them back, builds a custom action bar with a back button, sets a title made from
 * a string resource plus the query or artist name, and adds the fragment for that mode. getQuery
 * returns the query extra on request.
 */
package no.rensavo.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import co.gpmusic.R;

import no.rensavo.lib.fragments.SearchResultsAlbumsFragment;
import no.rensavo.lib.fragments.SearchResultsArtistsFragment;
import no.rensavo.lib.fragments.SearchResultsPlaylistsFragment;
import no.rensavo.lib.fragments.SearchResultsTracksFragment;
import no.rensavo.lib.fragments.SearchResultsUsersFragment;

public class SearchResultsSubActivity extends BaseActivity
{

	/**
	 * Being private, these keys are written only by startActivityWith in this class and read back
	 * in onCreate and getQuery.
	 */
	private static final String EXTRA_QUERY = "no.rensavo.lib.activities.extra_query";
	private static final String EXTRA_ARTIST_TITLE = "no.rensavo.lib.activities.extra_artist_title";
	private static final String EXTRA_MODE = "no.rensavo.lib.activities.extra_mode";

	/**
	 * Public mode values for callers of startActivityWith; onCreate compares the mode extra
	 * against each with equals, and a value matching none leaves the title unset and adds no
	 * fragment.
	 */
	public static final String MODE_TRACKS = "no.rensavo.lib.activities.SearchResultsActivity.tracks";
	public static final String MODE_ALBUMS = "no.rensavo.lib.activities.SearchResultsActivity.albums";
	public static final String MODE_ARTISTS = "no.rensavo.lib.activities.SearchResultsActivity.artists";
	public static final String MODE_USERS = "no.rensavo.lib.activities.SearchResultsActivity.users";
	public static final String MODE_PLAYLISTS = "no.rensavo.lib.activities.SearchResultsActivity.playlists";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The activity closes here only when both the mode and the query extras are absent; if
		// either one is present, start-up continues.
		if(!getIntent().hasExtra(EXTRA_MODE) && !getIntent().hasExtra(EXTRA_QUERY))
		{
			finish();
			return;
		}

		// Hides the stock home icon and title so the inflated layout below is the only action-bar
		// content.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View viewActionBar = LayoutInflater.from(this).inflate(R.layout.action_bar_playlist, null);
		TextView textViewTitle = viewActionBar.findViewById(R.id.tvTitle);

		ImageButton backButton = viewActionBar.findViewById(R.id.ibBack);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// The playlist action-bar layout carries a context-menu button that this screen does not
		// use, so it is hidden.
		viewActionBar.findViewById(R.id.ibContextMenu).setVisibility(View.GONE);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		// setCustomView attaches the inflated view to the Toolbar, which is why its parent can be
		// cast to Toolbar afterwards and have its insets and padding zeroed so the bar spans the
		// full width.
		getSupportActionBar().setCustomView(viewActionBar, layout);
		// setDisplayOptions(0, DISPLAY_SHOW_CUSTOM) clears only the custom-view bit, and the next
		// line sets it again, so the custom view shows whatever the earlier options were.
		getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		((Toolbar) viewActionBar.getParent()).setContentInsetsAbsolute(0, 0);
		((Toolbar) viewActionBar.getParent()).setPadding(0, 0, 0, 0);
		String mode = getIntent().getStringExtra(EXTRA_MODE);
		String title = getIntent().getStringExtra(EXTRA_QUERY);
		// artistTitle is null unless the caller supplied one; it changes only the albums and
		// tracks titles.
		String artistTitle = getIntent().getStringExtra(EXTRA_ARTIST_TITLE);

		// For albums and tracks, a given artist title yields the artist string resource, a space
		// and the artist name; otherwise the query is quoted, so query abc gives the albums string
		// followed by a space and "abc".
		if(mode.equals(MODE_ALBUMS))
		{
			if(artistTitle != null)
			{
				textViewTitle.setText(getString(R.string.search_result_artist_albums_title) + " " + artistTitle);
			}
			else
			{
				textViewTitle.setText(getString(R.string.search_result_albums_title)+" \""+title+"\"");
			}
			addContentFragment(SearchResultsAlbumsFragment.newInstance(false));
		}
		else if(mode.equals(MODE_TRACKS))
		{
			if(artistTitle != null)
			{
				textViewTitle.setText(getString(R.string.search_result_artist_tracks_title) + " " + artistTitle);
			}
			else
			{
				textViewTitle.setText(getString(R.string.search_result_tracks_title)+" \""+title+"\"");
			}
			addContentFragment(SearchResultsTracksFragment.newInstance(false));
		}
		else if(mode.equals(MODE_ARTISTS))
		{
			// Artists, playlists and users always quote the query, even when an artist title was
			// supplied.
			textViewTitle.setText(getString(R.string.search_result_artists_title)+" \""+title+"\"");
			addContentFragment(SearchResultsArtistsFragment.newInstance(false));
		}
		else if(mode.equals(MODE_PLAYLISTS))
		{
			textViewTitle.setText(getString(R.string.search_result_playlists_title)+" \""+title+"\"");
			addContentFragment(SearchResultsPlaylistsFragment.newInstance(false));
		}
		else if(mode.equals(MODE_USERS))
		{
			textViewTitle.setText(getString(R.string.search_result_users_title)+" \""+title+"\"");
			addContentFragment(SearchResultsUsersFragment.newInstance(false));
		}

	}

	@Override
	int getLayout()
	{
		return R.layout.activity_search_base;
	}

	/**
	 * Returns the query exactly as passed to startActivityWith, or null if the extra was never
	 * set.
	 */
	public String getQuery()
	{
		return getIntent().getStringExtra(EXTRA_QUERY);
	}

	/**
	 * The artist-title extra is added only when non-null, so onCreate's null check tells an artist
	 * listing apart from a plain search.
	 */
	public static void startActivityWith(Context activity, String mode, String query, String artistTitle)
	{
		Intent intent = new Intent(activity, SearchResultsSubActivity.class);
		intent.putExtra(EXTRA_MODE, mode);
		intent.putExtra(EXTRA_QUERY, query);
		if(artistTitle != null)
		{
			intent.putExtra(EXTRA_ARTIST_TITLE, artistTitle);
		}
		activity.startActivity(intent);
	}
}
