/*
 * Hosts EditPlaylistFragment and keeps the PlaylistId extra, which is read before the fragment is
 * added and is available through getPlaylistId.
 */
package no.rensavo.lib.activities;

import android.os.Bundle;

import no.rensavo.lib.fragments.EditPlaylistFragment;

public class EditPlaylistActivity extends BaseActivity {
	private String playlistId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		playlistId = getIntent().getStringExtra("PlaylistId");

		addContentFragment(new EditPlaylistFragment());
	}

	public String getPlaylistId() {
		return playlistId;
	}
}
