/*
 * Hosts one of eight list fragments, chosen by the integer ContentType extra. onCreate builds a
 * custom action bar with a title and a back button, picks the fragment and its title from the
 * type, and hands the fragment to addContentFragment. On every resume it asks DataProvider for the
 * play queue state on behalf of PlaybackController.
 */
package no.rensavo.lib.activities;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import co.gpmusic.R;

import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.fragments.DownloadedAlbumsFragment;
import no.rensavo.lib.fragments.DownloadedPlaylistsFragment;
import no.rensavo.lib.fragments.DownloadedTracksFragment;
import no.rensavo.lib.fragments.DownloadsFragment;
import no.rensavo.lib.fragments.MyAlbumsFragment;
import no.rensavo.lib.fragments.MyArtistsFragment;
import no.rensavo.lib.fragments.MyPlaylistsFragment;
import no.rensavo.lib.fragments.MySongsFragment;
import no.rensavo.lib.playback.PlaybackController;

public class ContentActivity extends BaseActivity {
	private int contentType;

	private TextView tvTitleAction;
	private ImageButton ibBack;

	// content types
	public static final int TYPE_MY_ALBUMS = 0;
	public static final int TYPE_MY_PLAYLISTS = 1;
	public static final int TYPE_MY_ARTISTS = 2;
	public static final int TYPE_MY_TRACKS = 3;

	public static final int TYPE_DOWNLOADED_ALBUMS = 4;
	public static final int TYPE_DOWNLOADED_PLAYLISTS = 5;
	public static final int TYPE_DOWNLOADED_TRACKS = 6;
	public static final int TYPE_DOWNLOADEDS = 7;

	@Override
	protected void onResume() {
		super.onResume();

		// This runs on each resume, not only on create, so the play queue state is requested again
		// after the user returns from another screen.
		DataProvider.get().requestPlayQueueState(PlaybackController.get());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The value is one of the TYPE_ constants; when the extra is absent it is 0, which is
		// TYPE_MY_ALBUMS.
		contentType = getIntent().getIntExtra("ContentType", 0);

		TypedValue tv = new TypedValue();

		getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// custom action bar with title and back button
		final LayoutInflater inflater = LayoutInflater.from(this);
		View customActionBarView = inflater.inflate(R.layout.action_bar_album, null);
		tvTitleAction = customActionBarView.findViewById(R.id.tvTitle);
		// The BannerName extra is shown first, but for any of the eight known types the switch
		// below overwrites it with a string resource, so the extra stays visible only for an
		// unmatched type.
		tvTitleAction.setText(getIntent().getStringExtra("BannerName"));
		ibBack = customActionBarView.findViewById(R.id.ibBack);
		ibBack.setOnClickListener(view -> {
			onBackPressed();
		});

		final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(customActionBarView, lp);
		// With DISPLAY_SHOW_CUSTOM as the mask and 0 as the value, only that flag is cleared and
		// the other display options are left as they were; the next call turns the flag back on.
		getSupportActionBar().setDisplayOptions(
				0, ActionBar.DISPLAY_SHOW_CUSTOM);
		// Once the custom view is shown, its parent is the Toolbar, whose content insets and
		// padding are then zeroed so the view spans the whole bar.
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		((Toolbar)customActionBarView.getParent()).setContentInsetsAbsolute(0, 0);
		((Toolbar)customActionBarView.getParent()).setPadding(0, 0, 0, 0);

		// This default is kept when contentType matches no case. For example, 9 shows the albums
		// fragment while the title stays the BannerName text.
		Fragment f = new MyAlbumsFragment();
		Bundle args = new Bundle();

		// determine fragment type
		switch (contentType) {
			case TYPE_MY_ALBUMS:
				f = new MyAlbumsFragment();
				tvTitleAction.setText(getResources().getString(R.string.mm_albums));
				break;
			case TYPE_MY_PLAYLISTS:
				f = new MyPlaylistsFragment();
				tvTitleAction.setText(getResources().getString(R.string.mm_playlists));
				break;
			case TYPE_MY_ARTISTS:
				f = new MyArtistsFragment();
				tvTitleAction.setText(getResources().getString(R.string.mm_artists));
				break;
			case TYPE_MY_TRACKS:
				f = new MySongsFragment();
				tvTitleAction.setText(getResources().getString(R.string.mm_songs));
				break;
			case TYPE_DOWNLOADED_ALBUMS:
				f = new DownloadedAlbumsFragment();
				tvTitleAction.setText(getResources().getString(R.string.albums_tab));
				break;
			case TYPE_DOWNLOADED_PLAYLISTS:
				f = new DownloadedPlaylistsFragment();
				tvTitleAction.setText(getResources().getString(R.string.playlists_tab));
				break;
			case TYPE_DOWNLOADED_TRACKS:
				f = new DownloadedTracksFragment();
				tvTitleAction.setText(getResources().getString(R.string.tracks_tab));
				break;
			case TYPE_DOWNLOADEDS:
				f = new DownloadsFragment();
				tvTitleAction.setText(getResources().getString(R.string.downloads));
				break;
		}

		// The arguments bundle is empty, so the fragment receives no parameters from here.
		f.setArguments(args);
		addContentFragment(f);
	}

	@Override
	int getLayout() {
		return R.layout.activity_content;
	}

}
