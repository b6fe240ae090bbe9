/*
 * Shows a title and an HTML description, which getLaunchIntent packs into extras. onCreate
 * replaces the action bar with a custom one that hides its right-hand group and whose back button
 * finishes the activity. It then shows the title and the description rendered from HTML. Each
 * value is applied only when ValidationUtils.present accepts it; otherwise the layout keeps its
 * own text.
 */
package no.rensavo.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import co.gpmusic.R;

import no.rensavo.lib.utils.ValidationUtils;

public class DescriptionActivity extends BaseActivity {
	private final static String ARG_TITLE = "title";
	private final static String ARG_DESC = "desc";

	private String
			title,
			desc;
	private TextView tvDescription;

	/**
	 * The extra keys are ARG_TITLE and ARG_DESC, the same constants onCreate reads back, so the
	 * caller never needs the raw key strings.
	 */
	public static Intent getLaunchIntent(Context from, String title, String desc) {
		Intent launchIntent = new Intent(from, DescriptionActivity.class);

		launchIntent.putExtra(ARG_TITLE, title);
		launchIntent.putExtra(ARG_DESC, desc);

		return launchIntent;
	}

	/**
	 * BaseActivity sets this layout and takes its toolbar as the action bar.
	 */
	@Override
	int getLayout() {
		return R.layout.activity_description;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// custom action bar with title and back button
		final LayoutInflater inflater = LayoutInflater.from(this);
		View customActionBarView = inflater.inflate(R.layout.action_bar_album, null);
		TextView tvTitleAction = customActionBarView.findViewById(R.id.tvTitle);

		View llRight = customActionBarView.findViewById(R.id.llRight);
		// Hides the right-hand area of the shared action_bar_album layout, leaving only the back
		// button and the title.
		llRight.setVisibility(View.GONE);

		ImageButton ibBack = customActionBarView.findViewById(R.id.ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes directly instead of going through onBackPressed.
				DescriptionActivity.this.finish();
			}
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

		title = getIntent().getStringExtra(ARG_TITLE);
		desc = getIntent().getStringExtra(ARG_DESC);

		if (ValidationUtils.present(title)) {
			tvTitleAction.setText(title);
		}

		tvDescription = findViewById(R.id.tvDescription);

		if (ValidationUtils.present(desc)) {
			// Renders the HTML tags in the description as styled text instead of showing them
			// literally.
			tvDescription.setText(Html.fromHtml(desc));
		}
	}
}
