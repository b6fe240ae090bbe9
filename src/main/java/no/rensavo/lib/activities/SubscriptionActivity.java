/*
 * Shows the subscription screen: onCreate adds a SubscriptionFragment with an empty argument
 * Bundle, then swaps in a custom action bar titled Subscription whose back button finishes the
 * activity. mustShowCompactPlayer returns false and getLayout points to a layout without the
 * player.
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

import no.rensavo.lib.fragments.SubscriptionFragment;

public class SubscriptionActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SubscriptionFragment subscriptionFragment = new SubscriptionFragment();
		// An empty Bundle is set so the fragment's getArguments returns a Bundle rather than null.
		subscriptionFragment.setArguments(new Bundle());
		addContentFragment(subscriptionFragment);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View viewActionBar = LayoutInflater.from(this).inflate(R.layout.action_bar_playlist, null);
		TextView textViewTitle = (TextView) viewActionBar.findViewById(R.id.tvTitle);
		textViewTitle.setText("Subscription");

		ImageButton backButton = (ImageButton) viewActionBar.findViewById(R.id.ibBack);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// Hides the editable title and the context-menu button that come with the playlist
		// action-bar layout.
		viewActionBar.findViewById(R.id.etTitle).setVisibility(View.GONE);
		viewActionBar.findViewById(R.id.ibContextMenu).setVisibility(View.GONE);

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(viewActionBar, layout);
		// Clears and then re-enables the custom-view flag so only the inflated view shows; the
		// Toolbar parent then loses its insets and padding so the bar spans edge to edge.
		getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		((Toolbar) viewActionBar.getParent()).setContentInsetsAbsolute(0, 0);
		((Toolbar) viewActionBar.getParent()).setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean mustShowCompactPlayer()
	{
		return false;
	}

	@Override
	int getLayout()
	{
		return R.layout.activity_base_without_player;
	}
}
