/*
 * Hosts GroupsOfPlaylistsFragment with empty arguments and keeps the GroupId extra in the public
 * groupId field. Unlike the albums variant, it builds no custom action bar.
 */
package no.rensavo.lib.activities;

import android.os.Bundle;

import no.rensavo.lib.fragments.GroupsOfPlaylistsFragment;

public class GroupsOfPlaylistsActivity extends BaseActivity {
	
	public String groupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		groupId = getIntent().getStringExtra("GroupId");

		GroupsOfPlaylistsFragment f = new GroupsOfPlaylistsFragment();
		Bundle args = new Bundle();

		f.setArguments(args);
		addContentFragment(f);
	}
}
