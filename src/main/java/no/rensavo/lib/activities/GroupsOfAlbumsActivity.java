/*
 * Shows the albums of one group. The group id comes from the GroupId extra and is kept in the
 * public groupId field for other code to read. The action bar title starts as the GroupName extra,
 * or as a fetching string when that extra is absent, and setTitle can replace it later. Each
 * resume requests the play queue state from DataProvider again for PlaybackController.
 */
package no.rensavo.lib.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import co.gpmusic.R;

import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.fragments.GroupsOfAlbumsFragment;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.ValidationUtils;

public class GroupsOfAlbumsActivity extends BaseActivity {

	public String groupId;

	private TextView tvTitleAction;
	private ImageButton ibBack;

	@Override
	protected void onResume() {
		super.onResume();

		DataProvider.get().requestPlayQueueState(PlaybackController.get());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		groupId = getIntent().getStringExtra("GroupId");

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// custom action bar with title and back button
		final LayoutInflater inflater = LayoutInflater.from(this);
		View customActionBarView = inflater.inflate(R.layout.action_bar_album, null);
		tvTitleAction = customActionBarView.findViewById(R.id.tvTitle);
		// The GroupName extra is read twice. When present rejects it, the fetching string is shown
		// until setTitle supplies a name.
		if (ValidationUtils.present(getIntent().getStringExtra("GroupName")))
			tvTitleAction.setText(getIntent().getStringExtra("GroupName"));
		else
			tvTitleAction.setText(getResources().getString(R.string.playback_fetching));
		ibBack = customActionBarView.findViewById(R.id.ibBack);
		ibBack.setOnClickListener(view -> {
			onBackPressed();
		});

		final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(customActionBarView, lp);
		getSupportActionBar().setDisplayOptions(
				0, ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		((Toolbar)customActionBarView.getParent()).setContentInsetsAbsolute(0, 0);
		((Toolbar)customActionBarView.getParent()).setPadding(0, 0, 0, 0);

		GroupsOfAlbumsFragment f = new GroupsOfAlbumsFragment();
		Bundle args = new Bundle();

		// The arguments bundle is empty, so the fragment gets no group id from here and must take
		// it from the activity.
		f.setArguments(args);
		addContentFragment(f);
	}

	@Override
	int getLayout() {
		return R.layout.activity_groups;
	}

	/**
	 * This overloads Activity.setTitle with a String parameter and writes into the custom bar.
	 * tvTitleAction is set only in onCreate, so a call made before then is ignored instead of
	 * failing.
	 */
	public void setTitle(String title) {
		if (tvTitleAction != null) {
			tvTitleAction.setText(title);
		}
	}
}
