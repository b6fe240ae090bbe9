/*
 * Displays the terms of use from a bundled HTML asset in a WebView, under a toolbar whose custom
 * view shows a localized title and a back button that finishes the activity. getLaunchIntent gives
 * callers an explicit Intent for this screen.
 */
package no.rensavo.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import co.gpmusic.R;

public class TermsOfUseActivity extends BaseActivity
{

	public static Intent getLaunchIntent(Context context)
	{
		return new Intent(context, TermsOfUseActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Sets a layout holding the WebView and its own Toolbar.
		setContentView(R.layout.activity_termsofuse);
		WebView ppText = findViewById(R.id.wvPP);
		// UTF-8 is the default encoding for the asset page, used when the page declares no charset
		// of its own.
		ppText.getSettings().setDefaultTextEncodingName("utf-8");
		ppText.loadUrl("file:///android_asset/termsofuse.html");

		Toolbar toolbar = findViewById(R.id.toolbar);
		// setSupportActionBar throws when the window already has an action bar from the theme; any
		// such error is swallowed and the action bar in place is customised below instead.
		try
		{
			setSupportActionBar(toolbar);
		}
		catch(Throwable ignored)
		{
		}
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View viewActionBar = LayoutInflater.from(this).inflate(R.layout.action_bar_album, null);
		TextView textViewTitle = viewActionBar.findViewById(R.id.tvTitle);
		textViewTitle.setText(getResources().getString(R.string.terms_of_use));

		ImageButton backButton = viewActionBar.findViewById(R.id.ibBack);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(viewActionBar, layout);
		// Clears and then re-enables the custom-view flag so only the inflated view shows; the
		// Toolbar parent then has its insets and padding zeroed so the title bar spans edge to
		// edge.
		getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		((Toolbar) viewActionBar.getParent()).setContentInsetsAbsolute(0, 0);
		((Toolbar) viewActionBar.getParent()).setPadding(0, 0, 0, 0);
	}
}
