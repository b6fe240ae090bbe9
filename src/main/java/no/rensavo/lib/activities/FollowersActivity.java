/*
 * Shows a followers or following list for one user. The user id and the mode come from the
 * launching intent and are exposed through getters. In onCreate, the mode changes only the action
 * bar title. When this screen is the task's root, going back opens SyncActivity instead of leaving
 * the task empty.
 */
package no.rensavo.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import co.gpmusic.R;

import no.rensavo.lib.fragments.FollowersFragment;

public class FollowersActivity extends BaseActivity {
	private TextView tvTitleAction;
	private ImageButton ibBack;
	private String userId;

	public String coverUrl;

	public static final int MODE_FOLLOWERS = 0;
	public static final int MODE_FOLLOWING = 1;

	private int currentMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userId = getIntent().getStringExtra("UserId");
		// Defaults to MODE_FOLLOWERS when the extra is missing. Any other value, such as 1 or 7,
		// gets the following title in buildActionBar.
		currentMode = getIntent().getIntExtra("Mode", MODE_FOLLOWERS);

		// build action bar
		buildActionBar();

		addContentFragment(new FollowersFragment());
	}

	/**
	 * Must run after currentMode is set in onCreate, because the title is chosen from it.
	 */
	private void buildActionBar() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// custom action bar with title and back button
		final LayoutInflater inflater = LayoutInflater.from(this);
		View customActionBarView = inflater.inflate(R.layout.action_bar_album, null);
		tvTitleAction = customActionBarView.findViewById(R.id.tvTitle);

		// check mode
		if (currentMode == MODE_FOLLOWERS) {
			tvTitleAction.setText(R.string.followers);
		} else {
			tvTitleAction.setText(R.string.following);
		}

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
	}

	public String getUserIdExtra() {
		return userId;
	}

	public int getCurrentMode() {
		return currentMode;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// super.onBackPressed has already begun finishing the activity. If it was the task's root
		// there is nothing beneath it, so SyncActivity is started to give the user a screen to
		// land on.
		if (isTaskRoot()) {
			Intent intent = new Intent(this, SyncActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	int getLayout() {
		return R.layout.activity_followers;
	}
}
