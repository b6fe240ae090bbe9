/*
 * Builds a three-field profile form in code, fills it from the logged user's record when that
 * record arrives, and sends the trimmed values when the button is tapped. Each onResume registers
 * the receiver and asks DataProvider for the user again, and each onPause unregisters it. The
 * fields therefore take only answers that arrive while the screen is in front. Saving does not
 * wait for the server: the screen closes as soon as the request is handed to ChangesManager.
 */
package no.rensavo.lib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.DimenUtils;

/**
 * Edits the logged user's first name, last name and e-mail. The fields are filled from the user
 * record; saving sends them with ChangesManager.patchUser and closes the screen.
 */
public class ProfileActivity extends BaseActivity {
	/**
	 * Created in onCreate. The save button reads these fields and dataReceiver fills them.
	 */
	private EditText etFirstName;
	private EditText etLastName;
	private EditText etEmail;

	public static Intent getLaunchIntent(Context from) {
		return new Intent(from, ProfileActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buildActionBar();

		// 16 dp converted to pixels and truncated to an int, used on all four sides of the form.
		int padding = (int) DimenUtils.dpToPx(16f);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(padding, padding, padding, padding);

		// Fields appear in the order they are added: first name, last name, e-mail, then the save
		// button.
		etFirstName = addField(form, R.string.first_name, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		etLastName = addField(form, R.string.last_name, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		etEmail = addField(form, R.string.email, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		Button btnSave = new Button(this);
		btnSave.setText(R.string.done);
		// Empty fields are sent as empty strings rather than skipped, and the first argument is
		// passed as null.
		btnSave.setOnClickListener(v -> {
			ChangesManager.get().patchUser(null,
					etFirstName.getText().toString().trim(),
					etLastName.getText().toString().trim(),
					etEmail.getText().toString().trim());
			finish();
		});
		// After the button, the form is added to the view with id content. That view must exist in
		// the layout set by the base class, or the cast and addView fail.
		form.addView(btnSave, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		((ViewGroup) findViewById(R.id.content)).addView(form, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds one single-line field with the given hint resource and input type, and appends it to
	 * the form at full width.
	 */
	private EditText addField(LinearLayout form, int hint, int inputType) {
		EditText field = new EditText(this);
		field.setHint(hint);
		field.setInputType(inputType);
		field.setSingleLine(true);
		form.addView(field, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return field;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered before the request so the answer is not missed.
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
				new IntentFilter("no.rensavo.DATA_ARRIVED"));
		DataProvider.get().requestUser(LoginManager.get().getLoggedUserId());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters from the same LocalBroadcastManager used in onResume, so each pause undoes
		// the registration made by the matching resume.
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
	}

	/**
	 * Fills each field from the logged user's record, but only while the field is still empty, so
	 * a later answer does not overwrite what the user typed.
	 */
	BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Answers of other data types on the same action are ignored.
			if (!"RequestV2User".equals(intent.getStringExtra("DataType")))
				return;
			V2Result<User> result = intent.getParcelableExtra("V2ApiResult");
			// Errors, empty answers and records of another user are dropped, and the fields stay
			// as they were.
			if (result == null || result.errorRetrofit != null || result.data == null
					|| !LoginManager.get().getLoggedUserId().equals(result.data.id))
				return;
			fillIfEmpty(etFirstName, result.data.firstname);
			fillIfEmpty(etLastName, result.data.lastname);
			fillIfEmpty(etEmail, result.data.email);
		}
	};

	/**
	 * A null value leaves the field empty. A field holding only spaces counts as filled.
	 */
	private void fillIfEmpty(EditText field, String value) {
		if (field.getText().length() == 0 && value != null)
			field.setText(value);
	}

	private void buildActionBar() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// custom action bar with title and back button
		final LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated without a parent, so the ActionBar.LayoutParams given to setCustomView decide
		// its size.
		View customActionBarView = inflater.inflate(R.layout.action_bar_album, null);
		TextView tvTitleAction = customActionBarView.findViewById(R.id.tvTitle);
		tvTitleAction.setText(R.string.profile);
		customActionBarView.findViewById(R.id.llRight).setVisibility(View.GONE);

		ImageButton ibBack = customActionBarView.findViewById(R.id.ibBack);
		// The back button behaves like the system back key.
		ibBack.setOnClickListener(view -> onBackPressed());

		final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		getSupportActionBar().setCustomView(customActionBarView, lp);
		getSupportActionBar().setDisplayOptions(
				0, ActionBar.DISPLAY_SHOW_CUSTOM);
		// The custom view's parent is then cast to Toolbar, and its insets and padding are zeroed
		// so the bar spans the full width.
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		((Toolbar) customActionBarView.getParent()).setContentInsetsAbsolute(0, 0);
		((Toolbar) customActionBarView.getParent()).setPadding(0, 0, 0, 0);
	}
}
