/*
 * Builds the sign-up and login dialogs. A phone-number dialog leads through createAccount to a
 * one-time-code dialog, which requests a token and reports the phone back through an
 * UpdateListener. Network replies arrive in callbacks, so each dialog step is opened from the
 * previous step's callback. Every dialog is built only while its activity is not finishing, uses
 * the configured dialog theme and is recoloured by AlertDialogContextMenu after it is shown. The
 * other dialogs route the user to logout, and one shared instance is reached through get().
 */
package no.rensavo.lib.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.gpmusic.R;

import java.util.HashSet;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.SplashActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.retrofit.AuthManager;
import no.rensavo.lib.api.v2.RequestV2CodeFromMsisdn;
import no.rensavo.lib.api.v2.RequestV2CreateAccount;
import no.rensavo.lib.interfaces.LoginListener;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * The Class LoginManagerDialogHelper - class which helps managing login dialogs
 */
public class LoginManagerDialogHelper {

	private final HashSet<LoginListener> loginListeners = new HashSet<>();

	/**
	 * Created on the first call to get() and kept for the rest of the process.
	 */
	private static LoginManagerDialogHelper loginManager;

	/** Instantiates a new login manager dialog helper - is a singleton */
	private LoginManagerDialogHelper() {
	}

	/**
	 * Gets the initialized single instance of the login manager dialog helper.
	 *
	 * @return single instance of LoginManagerDialogHelper
	 */
	public static LoginManagerDialogHelper get() {
		if (loginManager == null) {
			loginManager = new LoginManagerDialogHelper(); //do not make it public since singleton
		}
		return loginManager;
	}

	/**
	 * Restarts the app at SplashActivity with the logout extra set. NEW_TASK is needed because the
	 * intent is started from the application context rather than an activity, and CLEAR_TOP closes
	 * any activities above an existing SplashActivity in the task.
	 */
	public void reloadApp(){
		Intent intent = new Intent(BeatApp.getAppContext(), SplashActivity.class);
		intent.putExtra("logout", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BeatApp.getAppContext().startActivity(intent);
	}

	/**
	 * Create the new account dialog with every activity context
	 * @param ctx
	 */
	public void createNewAccountDialog(Activity ctx, UpdateListener listener) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.dialog_create_new_account, null);

		final EditText etLogin = dialogLayout.findViewById(R.id.etLogin);
		Button confirmButton = dialogLayout.findViewById(R.id.confirm_button);
		View closeIcon = dialogLayout.findViewById(R.id.ic_close);

		// The field starts as the phone prefix with the cursor after it. The watcher below resets
		// the field to the bare prefix whenever an edit leaves text that no longer starts with it,
		// dropping any digits typed, so the text always begins with the prefix.
		etLogin.setText(ctx.getResources().getString(R.string.login_phone_prefix));
		Selection.setSelection(etLogin.getText(), etLogin.getText().length());
		etLogin.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if(!s.toString().startsWith(ctx.getResources().getString(R.string.login_phone_prefix))) {
					etLogin.setText(ctx.getResources().getString(R.string.login_phone_prefix));
					Selection.setSelection(etLogin.getText(), etLogin.getText().length());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		etLogin.setSelected(true);
		etLogin.requestFocus();
		// toggleSoftInput flips the keyboard state, so this call shows the keyboard and the call
		// on confirm hides it again.
		toggleKeyboard(ctx);

		// When the activity is finishing, no dialog is built and the listener is never called.
		if(!ctx.isFinishing()) {
			AlertDialog dialog =
					new AlertDialog.Builder(ctx, BeatApp.solver().config().getDialogThemeId())
							.setView(dialogLayout)
							.setCancelable(false)
							.create();

			closeIcon.setOnClickListener(v -> {
				dialog.dismiss();
			});

			confirmButton.setOnClickListener(v -> {
				String phone = etLogin.getText().toString();
				// The length includes the prefix, so 13 characters pass this check and 12 show the
				// invalid-number error.
				if(phone.length() > 12){
					toggleKeyboard(ctx);
					createAccount(ctx, phone, listener);
					// Dismissing fires the dismiss listener below, so the caller receives
					// onUpdate(-1, "") at once, while createAccount is still waiting for its
					// reply.
					dialog.dismiss();
				}
				else{
					ValidationUtils.setEditTextError(etLogin, ctx.getResources().getString(R.string.invalid_number));
				}
			});

			// Fires on every dismissal, whether from the close icon or after a valid confirm.
			dialog.setOnDismissListener(dialogInterface -> {
				if(listener!=null){
					listener.onUpdate(-1, "");
				}
			});
			dialog.show();

			AlertDialogContextMenu.updateColors(dialog);
		}
	}

	public void createAccount(Activity activity, String phone, UpdateListener listener){
		// Asks for the account to be created. A reply with status 409 and an error, or a reply
		// without an error that carries data, leads to requesting a code for the phone and then to
		// the code dialog. A null result and any other error end silently, and the listener is not
		// called. A reply without an error and without data reports -1.
		RequestV2CreateAccount createAccount = new RequestV2CreateAccount(phone);
		createAccount.exec((result, error) -> {
			if(result == null)
				return;
			if(result.errorRetrofit!=null){
				if(result.status == 409){
					// The code dialog opens only when the code request returns no error; otherwise
					// the flow stops here.
					new RequestV2CodeFromMsisdn(phone).exec((result1, error1) -> {
						if(result1.errorRetrofit==null){
							createCodeConfirmDialog(activity, phone, listener);
						}
					});
				}
			}
			else {
				if(result.data!=null) {
					new RequestV2CodeFromMsisdn(phone).exec((result1, error1) -> {
						if(result1.errorRetrofit==null){
							createCodeConfirmDialog(activity, phone, listener);
						}
					});
				}
				else if(listener!=null){
					listener.onUpdate(-1, "");
				}
			}
		});
	}

	private void createCodeConfirmDialog(Activity activity, String phone, UpdateListener listener){
		// Builds the dialog where the user types the code sent to the phone; the hint text is
		// formatted with that phone number.
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogLayout = inflater.inflate(R.layout.dialog_code_confirmation, null);

		final EditText etOtp = dialogLayout.findViewById(R.id.etOtp);
		Button confirmationButton = dialogLayout.findViewById(R.id.submit_button);
		View closeIcon = dialogLayout.findViewById(R.id.ic_close);
		View llReset = dialogLayout.findViewById(R.id.ll_reset);
		View okButton = dialogLayout.findViewById(R.id.ok_button);
		View llSuccess = dialogLayout.findViewById(R.id.ll_success);
		View llData = dialogLayout.findViewById(R.id.ll_data);
		TextView hint = dialogLayout.findViewById(R.id.hint);

		hint.setText(String.format(activity.getString(R.string.otp_hint), phone));

		etOtp.setSelected(true);
		etOtp.requestFocus();

		if(!activity.isFinishing()) {
			AlertDialog dialog =
					new AlertDialog.Builder(activity, BeatApp.solver().config().getDialogThemeId())
							.setView(dialogLayout)
							.setCancelable(false)
							.create();

			closeIcon.setOnClickListener(v -> {
				dialog.dismiss();
			});
			confirmationButton.setOnClickListener(v -> {
				// Sends the phone and the typed code for a token. On failure the dialog is
				// dismissed and rebuilt, which leaves an empty code field, and each such dismissal
				// reports -1 to the listener.
				AuthManager.requestTokenV2FromCodeAndMsisdn(phone, etOtp.getText().toString(), (success, message) -> {
					if (success) {
						toggleKeyboard(activity);
						// The success chain fades the ok button in over 600 ms, then swaps the
						// data panel for the success panel over another 600 ms, then waits 600 ms,
						// so the dialog closes about 1.8 s after success.
						crossfade(okButton, confirmationButton, () -> {
							crossfade(llSuccess, llData, () -> {
								new Handler().postDelayed(()->{
									// The listener gets 0 with the phone; the dismiss that follows
									// then also fires onUpdate(-1, "").
									if(listener!=null){
										listener.onUpdate(0, phone);
									}
									hideKeyboardFrom(activity, llSuccess);
									dialog.dismiss();
								}, 600);
							});
						});
					}
					else{
						dialog.dismiss();
						createCodeConfirmDialog(activity, phone, listener);
					}
				});
			});
			// Resetting rebuilds a fresh copy of the same dialog for the same phone.
			llReset.setOnClickListener(v -> {
				dialog.dismiss();
				createCodeConfirmDialog(activity, phone, listener);
			});

			dialog.setOnDismissListener(dialogInterface -> {
				if(listener!=null){
					listener.onUpdate(-1, "");
				}
			});
			dialog.show();
			AlertDialogContextMenu.updateColors(dialog);
		}
	}

	/**
	 * Fades animateView from transparent to opaque while grayView fades out, both over 600 ms. The
	 * end listener is attached only to grayView's fade; when it ends, grayView is set GONE so it
	 * stops taking layout space, and then animationEnd runs.
	 */
	private void crossfade(View animateView, View grayView, Runnable animationEnd) {
		animateView.setAlpha(0f);
		animateView.setVisibility(View.VISIBLE);
		int duration = 600;

		animateView.animate()
				.alpha(1f)
				.setDuration(duration);

		grayView.animate()
				.alpha(0f)
				.setDuration(duration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animator) {
						grayView.setVisibility(View.GONE);
						animationEnd.run();
					}
				});
	}

	/**
	 * creates a dialog that ask the user to log in
	 * with the previous login name entered
	 *
	 * @param activity the calling activity
	 * @param login the previous login name
	 */
	public void createToLoginDialog(Activity activity, String login) {
		// A null activity shows nothing.
		if(activity == null)
			return;

		final LayoutInflater inflater;
		View dialogLayout;

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogLayout = inflater.inflate(R.layout.dialog_text_and_edit_text, null);

		// The login field is filled in only when a previous login is given.
		if (login != null) {
			EditText etLogin = dialogLayout.findViewById(R.id.etLogin);
			etLogin.setText(login);
		}
		TextView tvText = dialogLayout.findViewById(R.id.tvText);
		tvText.setVisibility(View.VISIBLE);
		tvText.setTextSize(20f);
		tvText.setText(activity.getResources().getString(R.string.dialogtext_409));

		AlertDialog dialog;
		if(!activity.isFinishing()) {
			// show() both builds and displays the dialog. The positive button only logs out, with
			// a reason string for the log.
			dialog = new AlertDialog.Builder(activity, BeatApp.solver().config().getDialogThemeId()).setTitle(R.string.confirmation).setPositiveButton(R.string.to_login, (dialog1, which) -> {
				LoginManager.get().logout(0, "system from subscriptions screen");
			}).setCancelable(true).setView(dialogLayout).show();

			AlertDialogContextMenu.updateColors(dialog);

		}
	}

	/**
	 * call to popup a pretty dialog with the login/signup options
	 *
	 * @param activity
	 */
	public void createSignInDialog(Activity activity) {
		if(activity == null)
			return;
		AlertDialog dialog;
		if(!activity.isFinishing()) {
			dialog = new AlertDialog.Builder(activity, BeatApp.solver().config().getDialogThemeId())
				.setTitle(R.string.visitor_sign_in_title)
				.setMessage(R.string.visitor_sign_in)
				.setNegativeButton(R.string.cancel, (dialog1, which) -> {
					dialog1.dismiss();
				})
				.setPositiveButton(R.string.sign_in, (dialog1, which) -> {
					// Sign-in is carried out by logging out, with a reason string saying how the
					// logout came about.
					LoginManager.get().logout(0, "user interaction when visitor or have no subscription");
				})
				.setCancelable(true).show();

			AlertDialogContextMenu.updateColors(dialog);
		}
	}

	/**
	 * creates a dialog that informs that the user has no subscription
	 *
	 * @param activity
	 */
	public void createNoSubscriptionDialog(Activity activity) {
		if(activity == null)
			return;
		AlertDialog dialog;

		if(!activity.isFinishing()) {
			// Linkify.ALL turns the web addresses, email addresses and phone numbers it finds in
			// the message into link spans.
			SpannableString str = new SpannableString(activity.getResources().getString(R.string.messageExpiredSubscriptionFabel));
			Linkify.addLinks(str, Linkify.ALL);

			dialog = new AlertDialog.Builder(activity, BeatApp.solver().config().getDialogThemeId())
					.setTitle(activity.getResources().getString(R.string.warning)).setMessage(str)
					.setPositiveButton(activity.getResources().getString(R.string.ok), null)
					.show();

			// The message TextView exists only after show(), so LinkMovementMethod is set on it
			// after this call; it is what makes the link spans respond to taps.
			AlertDialogContextMenu.updateColors(dialog);


			((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	void toggleKeyboard(Context ctx) {
		// toggleSoftInput hides the keyboard when it is shown and shows it when it is hidden, so
		// each call reverses the previous one.
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm!=null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	public static void hideKeyboardFrom(Context context, View view) {
		// Hides the keyboard for the window that holds the given view, using that view's window
		// token.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
