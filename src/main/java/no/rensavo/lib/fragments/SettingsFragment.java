/*
 * Shows and edits the settings screen: checkboxes and tappable rows bound to user preferences,
 * plus actions for sync, deleting offline files, signing out, and choice dialogs for language,
 * launch screen, tab strip and offline storage location. onCreateView binds widgets and listeners
 * once, while onResume registers two local broadcast receivers and refreshes every displayed value
 * through fillInfo, which also starts an asynchronous offline-size calculation. The size reply
 * reaches sizeCalcReceiver, which caches used and free space for internal storage and the SD card;
 * moveSD reads those cached values to decide whether a storage move fits. A move disables the
 * storage row until movingReceiver gets the move broadcast, recalculates sizes and re-enables it.
 * Row taps go through one click listener and checkbox changes through one change listener, so
 * tapping a row and tapping its box run the same code.
 */
package no.rensavo.lib.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.SubscriptionActivity;
import no.rensavo.lib.activities.SyncActivity;
import no.rensavo.lib.activities.TermsOfUseActivity;
import no.rensavo.lib.api.ChangesManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.api.SyncManager;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.OfflineSyncEvent;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.exceptions.StorageNotAvailableException;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.FormatHelper;
import no.rensavo.lib.utils.GAHelper;
import no.rensavo.lib.utils.LoginManagerDialogHelper;
import no.rensavo.lib.utils.TypefaceUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

/**
 * UpdateListener lets showMovingDialog hand this fragment to HomeActivity together with a storage
 * index, and onUpdate later resumes the move. PagerListener's page callback does nothing here.
 */
public class SettingsFragment extends Fragment implements UpdateListener, PagerListener
{
	/**
	 * Bound in initCheckboxes. prefsRowsClickListener toggles these boxes when their rows are
	 * tapped.
	 */
	private CheckBox chkStreamWiFi;
	private CheckBox chkSyncWiFi;
	private CheckBox chkOfflineMode;
	private CheckBox chkPrivateProfile;
	private CheckBox chkRuntimeLogging;
	/**
	 * Space figures cached from the latest size broadcasts, in the units of that broadcast's long
	 * array. They stay 0 until a reply arrives, and moveSD compares them to decide whether a move
	 * fits.
	 */
	private float freeSDSpace;
	private float usedSDSpace = 0;
	private float freeIntSpace;
	private float usedIntSpace;
	public static final int REQUEST_CODE_STORAGE_ACCESS = 1;
	/**
	 * Argument key for a vertical scroll offset that onCreateView restores once the layout has
	 * run.
	 */
	public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";


	/**
	 * Rows that share prefsRowsClickListener. Each id must exist in fragment_settings, because
	 * initRowListeners sets the listener on the looked-up view without a null check.
	 */
	private int[] arrPreferenceIds = {R.id.prefOfflineMode, R.id.prefStreamOnlyWifi, R.id.prefSyncOnlyWiFi,
	                                  R.id.prefSubs, R.id.prefSynchronize,
	                                  R.id.prefDeleteOffline, R.id.prefClearSearchHistory,
	                                  R.id.prefSignOut, R.id.prefPrivateProfile, R.id.prefLanguage, R.id.prefLaunchScreen,
	                                  R.id.prefTabStrip, R.id.prefRuntimeLogging, R.id.prefStorage,
	                                  R.id.prefTermsOfUse};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Widgets and listeners are attached once per view. Values that can change while the
		// screen is away are filled in onResume instead.
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		initCheckboxes(view);
		initRowListeners(view, arrPreferenceIds);
		// The developer login row is not in arrPreferenceIds, so it gets its own listener here,
		// which opens showLoingPassDialog.
		view.findViewById(R.id.prefLogInDev).setOnClickListener(v -> showLoingPassDialog());
		FrameLayout scrollView = view.findViewById(R.id.scroll);
		FragmentActivity parentActivity = getActivity();
		// Scroll restoring and scroll callbacks apply only when the host activity implements
		// ObservableScrollViewCallbacks. Otherwise the scroll view is left untouched.
		if (parentActivity instanceof ObservableScrollViewCallbacks) {
			Bundle args = getArguments();
			if (args != null && args.containsKey(ARG_SCROLL_Y)) {
				final int scrollY = args.getInt(ARG_SCROLL_Y, 0);
				// The scroll is deferred to a global layout pass so the content has a measured
				// size to scroll within when scrollTo runs.
				ScrollUtils.addOnGlobalLayoutListener(scrollView, () -> scrollView.scrollTo(0, scrollY));
			}
			// The callbacks can only be attached if R.id.scroll is actually an
			// ObservableScrollView, not a plain FrameLayout.
			if (scrollView instanceof ObservableScrollView) {
				((ObservableScrollView) scrollView).setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
			}
		}
		return view;
	}

	@Override public void onResume()
	{
		// Both receivers are registered before fillInfo starts the size calculation, so its
		// "no.rensavo.USED_STORAGE_CALCULATED" reply has somewhere to land. onPause removes them
		// again; a reply that arrives while paused is dropped, and the next onResume recalculates.
		IntentFilter intentFilter = new IntentFilter("no.rensavo.USED_STORAGE_CALCULATED");
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(sizeCalcReceiver, intentFilter);

		intentFilter = new IntentFilter("no.rensavo.MOVE_STORAGE");
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(movingReceiver, intentFilter);

		super.onResume();
		// Runs on every resume, so the version, preference labels, visibility rules and storage
		// sizes are refreshed after changes made on other screens.
		fillInfo(getView());
	}

	@Override public void onPause()
	{
		// Mirrors the registrations in onResume so no size or move broadcast reaches a paused
		// fragment.
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(sizeCalcReceiver);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(movingReceiver);
		super.onPause();
	}


	private void initCheckboxes(View v)
	{
		chkStreamWiFi = v.findViewById(R.id.chkStreamOnlyWiFi);
		chkSyncWiFi = v.findViewById(R.id.chkSyncOnlyWiFi);
		chkOfflineMode = v.findViewById(R.id.chkOfflineMode);
		chkPrivateProfile = v.findViewById(R.id.chkPrivateProfile);
		chkRuntimeLogging = v.findViewById(R.id.chkRuntimeLogging);
		// Offline mode hides the two Wi-Fi-only rows. switchOfflineMode applies the same rule when
		// the box changes later.
		boolean prefValue = UserPrefs.getBoolean("prefKeyOfflineMode", false);
		chkOfflineMode.setChecked(prefValue);

		if (prefValue)
		{
			v.findViewById(R.id.prefSyncOnlyWiFi).setVisibility(View.GONE);
			v.findViewById(R.id.prefStreamOnlyWifi).setVisibility(View.GONE);
		}
		else
		{
			v.findViewById(R.id.prefSyncOnlyWiFi).setVisibility(View.VISIBLE);
			v.findViewById(R.id.prefStreamOnlyWifi).setVisibility(View.VISIBLE);
		}
		
		// Saved states are set before the listeners are attached, so restoring them does not fire
		// checkboxListener, which would otherwise resync, patch the user or restart the app.
		chkStreamWiFi.setChecked(UserPrefs.getPrefCanStreamOnlyWifi());
		chkSyncWiFi.setChecked(UserPrefs.getPrefCanDownloadOnlyWIfi());
		chkPrivateProfile.setChecked(UserPrefs.getBoolean("prefKeyPrivateProfile", false));
		chkRuntimeLogging.setChecked(UserPrefs.getBoolean("prefKeyRuntimeLogging", false));

		chkStreamWiFi.setOnCheckedChangeListener(checkboxListener);
		chkSyncWiFi.setOnCheckedChangeListener(checkboxListener);
		chkOfflineMode.setOnCheckedChangeListener(checkboxListener);
		chkPrivateProfile.setOnCheckedChangeListener(checkboxListener);
		chkRuntimeLogging.setOnCheckedChangeListener(checkboxListener);

	}

	private void initRowListeners(View v, int[] prefRowsIds)
	{
		for (int id : prefRowsIds)
		{
			// findViewById returns the row anywhere in the inflated tree. The shared listener then
			// tells rows apart by id.
			View viewRow = v.findViewById(id);
			viewRow.setOnClickListener(prefsRowsClickListener);
		}
	}

	private void fillInfo(View v)
	{
		TextView txtValue = v.findViewById(R.id.txtPrefVersionValue);
		String versionName = BeatApp.getVersionName();
		txtValue.setText(versionName);
		((TextView) v.findViewById(R.id.txtPrefStorageUsed)).setText(R.string.pref_calculating_storage_size);

		try
		{
			// Starts the size calculation whose result comes back as the USED_STORAGE_CALCULATED
			// broadcast. If storage is unavailable, the placeholder becomes a not-available
			// message instead.
			StorageManager.get().calculateOfflineFilesSize();
		}
		catch (StorageNotAvailableException e)
		{
			((TextView) v.findViewById(R.id.txtPrefStorageUsed)).setText(R.string.pref_storage_not_available);
		}

		fillLanguageInfo(v);
		fillLaunchScreenInfo(v);
		fillTabStripInfo(v);
		fillCurrentStorages(v);

		// Row visibility here follows the app configuration: social features, language switching
		// and test builds.
		v.findViewById(R.id.prefPrivateProfile).setVisibility(BeatApp.solver().socialEnabled() ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.prefLanguage).setVisibility(BeatApp.solver().canSwitchLanguage() ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.prefRuntimeLogging).setVisibility(BeatApp.solver().config().isTestVersion() ? View.VISIBLE : View.GONE);
		// The sign-out row doubles as a login row for visitors. signOut branches on the same
		// isVisitor check, so the label and the action match.
		if (LoginManager.get().isVisitor())
		{
			((TextView) v.findViewById(R.id.tvSignOutTitle)).setText(getResources().getString(R.string.pref_login_line1));
			((TextView) v.findViewById(R.id.tvSignOutDesc)).setText(getResources().getString(R.string.pref_login_line2));
		}
		else
		{
			((TextView) v.findViewById(R.id.tvSignOutTitle)).setText(getResources().getString(R.string.pref_signout_line1));
			((TextView) v.findViewById(R.id.tvSignOutDesc)).setText(getResources().getString(R.string.pref_signout_line2));
		}

		v.findViewById(R.id.prefTermsOfUse).setVisibility(View.VISIBLE);
		v.findViewById(R.id.prefSubs).setVisibility(View.GONE);
		StorageManager.get();
		// Without an SD card, both the storage chooser and the SD usage line are hidden.
		if (!StorageManager.isSDcardExists())
		{
			v.findViewById(R.id.prefStorage).setVisibility(View.GONE);
			v.findViewById(R.id.prefSDUsed).setVisibility(View.GONE);
		}
		else
		{
			// A move still running from an earlier visit keeps the chooser disabled.
			// movingReceiver re-enables it when the move broadcast arrives.
			if (StorageManager.isInMoving())
			{
				getView().findViewById(R.id.prefStorage).setEnabled(false);
				getView().findViewById(R.id.prefStorage).setClickable(false);
			}
		}

		v.findViewById(R.id.prefLanguage).setVisibility(View.GONE);
		v.findViewById(R.id.prefTabStrip).setVisibility(View.GONE);

		//Apply custom font:
		TypefaceUtils.overrideTextFonts(v, TextView.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
		TypefaceUtils.overrideTextFonts(v, EditText.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);
		TypefaceUtils.overrideTextFonts(v, CheckBox.class, TypefaceUtils.FontType.AkzidenzGroteskBERegular);

		TypefaceUtils.overrideTextFonts(v, TextView.class, TypefaceUtils.FontType.RobotoLight);
		TypefaceUtils.overrideTextFonts(v, EditText.class, TypefaceUtils.FontType.RobotoLight);
		TypefaceUtils.overrideTextFonts(v, CheckBox.class, TypefaceUtils.FontType.RobotoLight);

		TypefaceUtils.overrideTextFonts(v, TextView.class, TypefaceUtils.FontType.SFUIDisplayMedium);
		TypefaceUtils.overrideTextFonts(v, EditText.class, TypefaceUtils.FontType.SFUIDisplayMedium);
		TypefaceUtils.overrideTextFonts(v, CheckBox.class, TypefaceUtils.FontType.SFUIDisplayMedium);

		// tvTitle may be missing from the layout, so it is checked before the cast and font
		// change.
		if (v.findViewById(R.id.tvTitle) != null)
		{
			TypefaceUtils.applyTypeFont((TextView) v.findViewById(R.id.tvTitle), TypefaceUtils.FontType.RobotoBold);
		}
	}

	private void fillLanguageInfo(View v)
	{
		// The label is only filled when language switching is allowed.
		if (BeatApp.solver().canSwitchLanguage())
		{
			((TextView) v.findViewById(R.id.txtCurrentLang)).setText(UserPrefs.getLanguageName(getActivity()));
		}
	}

	private void fillLaunchScreenInfo(View v)
	{
		((TextView) v.findViewById(R.id.txtCurrentLaunchScreen)).setText(UserPrefs.getLaunchScreenName());
	}

	private void fillTabStripInfo(View v)
	{
		((TextView) v.findViewById(R.id.txtTabStrip)).setText(UserPrefs.getTabStripName());
	}

	/**
	 * Index 1 of the storages array names the SD card and index 0 internal storage. These are the
	 * same indexes that showMovingDialog passes to moveSD.
	 */
	private void fillCurrentStorages(View v)
	{
		((TextView) v.findViewById(R.id.txtCurrentStorage))
				.setText(UserPrefs.getOnSDCard() ? BeatApp.getAppContext().getResources().getStringArray(R.array.storages)[1]
						: BeatApp.getAppContext().getResources().getStringArray(R.array.storages)[0]);
	}

	/**
	 * One listener for all five boxes, dispatching on the view id. It fires both for direct taps
	 * and for the setChecked calls in prefsRowsClickListener.
	 */
	private CompoundButton.OnCheckedChangeListener checkboxListener = (buttonView, isChecked) -> {
        switch (buttonView.getId())
        {
            case R.id.chkOfflineMode:
                switchOfflineMode(isChecked);
                break;
            case R.id.chkSyncOnlyWiFi:
                switchSyncWifi(isChecked);
                break;
            case R.id.chkStreamOnlyWiFi:
                switchStreamWiFi(isChecked);
                break;
            case R.id.chkPrivateProfile:
                switchPrivateProfile(isChecked);
                break;
            case R.id.chkRuntimeLogging:
                switchRuntimeLogging(isChecked);
                break;
        }
    };

	/**
	 * Each branch persists the new value and reports it to analytics before its side effects, so
	 * anything that reads the preference during those effects sees the new state.
	 */
	private void switchOfflineMode(boolean isChecked)
	{
		if (isChecked)
		{
			UserPrefs.putBoolean("prefKeyOfflineMode", isChecked);//Persist new setting
			GAHelper.sendSettings("Offline mode change", isChecked);
			// Going offline stops playback; coming back online starts a sync right away.
			PlaybackController.get().setActive(false, 0, false);
			getView().findViewById(R.id.prefSyncOnlyWiFi).setVisibility(View.GONE);
			getView().findViewById(R.id.prefStreamOnlyWifi).setVisibility(View.GONE);
		}
		else
		{
			UserPrefs.putBoolean("prefKeyOfflineMode", isChecked);//Persist new setting
			GAHelper.sendSettings("Offline mode change", isChecked);
			doSync();
			getView().findViewById(R.id.prefSyncOnlyWiFi).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.prefStreamOnlyWifi).setVisibility(View.VISIBLE);
		}
	}

	private void switchStreamWiFi(boolean isChecked)
	{
		GAHelper.sendSettings("Stream on wi-fi only change", isChecked);
		// Storage of the flag is delegated to UserPrefs. Only the analytics event is sent from
		// here.
		UserPrefs.switchStreamWiFi(isChecked);
	}

	private void switchSyncWifi(boolean isChecked)
	{
		GAHelper.sendSettings("Sync on wi-fi only change", isChecked);
		UserPrefs.switchSyncWifi(isChecked);
	}

	/**
	 * Persists the flag and notifies config listeners, then starts the package's launch activity
	 * with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void switchRuntimeLogging(boolean isChecked)
	{
		UserPrefs.putBoolean("prefKeyRuntimeLogging", isChecked);
		LoginManager.get().fireConfigChange();
		Intent mStartActivity = BeatApp.getAppContext().getPackageManager().getLaunchIntentForPackage(BeatApp.getAppContext().getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartActivity);
	}

	private void switchPrivateProfile(boolean isChecked)
	{
        // Without sync available, the box is flipped back to its previous state and a warning is
        // shown. ChangesManager.patchUser is called only when sync is possible.
        if (!NetworkManager.get().canSync())
        {
			chkPrivateProfile.setChecked(!chkPrivateProfile.isChecked());
            Toast.makeText(BeatApp.getAppContext(), R.string.warning_no_sync_available, Toast.LENGTH_LONG).show();
            return;
        }

		ChangesManager.get().patchUser(isChecked);
	}

	private void doSync()
	{
		// The toast depends on connectivity, but SyncManager.doSync and fetchUpdates run in both
		// cases.
		if (NetworkManager.get().connected())
		{
			Toast.makeText(BeatApp.getAppContext(),
					BeatApp.getAppContext().getString(R.string.pref_sync_toast),
					Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(BeatApp.getAppContext(),
					BeatApp.getAppContext().getString(R.string.messageNetworkError),
					Toast.LENGTH_LONG).show();
		}
		GAHelper.sendSettings("Synchronize clicked", null);//Send GA
		SyncManager.get().doSync();
        ChangesManager.get().fetchUpdates();
	}

	private void deleteOfflineFiles()
	{
		// Nothing is deleted unless the user confirms. Cancel just closes the dialog.
		AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(),
				BeatApp.config().getDialogThemeId()).setTitle(R.string.warning)
				.setMessage(R.string.pref_delete_offline_confirm).setPositiveButton(R.string.ok, (dialog, which) -> {
                    GAHelper.sendSettings("Delete Offline Tracks clicked", null);//Send GA
                    DataProvider.get().deleteOfflineTracks();
                    DataProvider.get().deleteOfflineEpisodes();
                    // After both deletions, an OfflineSyncEvent with type 4 is sent through
                    // OfflineManager so its listeners can react to the removal.
                    OfflineSyncEvent evt = new OfflineSyncEvent();
                    evt.type = 4;
                    OfflineManager.get().fireSyncEvent(evt);
                }).setNegativeButton(R.string.cancel, null).show());
	}

	private void signOut()
	{
		// Visitors get the create-account dialog instead of a logout.
		if (LoginManager.get().isVisitor())
		{
			LoginManagerDialogHelper.get().createNewAccountDialog(getActivity(), null);
		}
		else
		{
            // Logout with argument 0 happens only after the user confirms in this dialog.
            AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(),
                    BeatApp.config().getDialogThemeId()).setTitle(R.string.warning)
                    .setMessage(R.string.pref_signout_confirm)
                    .setPositiveButton(R.string.ok, (dialog, which) -> LoginManager.get().logout(0)).setNegativeButton(R.string.cancel, null).show());
		}
	}

	private void clearSearchHistory()
	{
		// The authority and mode come from config and must match those of the suggestions provider
		// that recorded the searches, or clearHistory targets a different store.
		SearchRecentSuggestions suggestions =
				new SearchRecentSuggestions(getActivity(),
						BeatApp.solver().config().getAuthority(),
						BeatApp.solver().config().getModeSearch());
		suggestions.clearHistory();
		Toast.makeText(BeatApp.getAppContext(), BeatApp.getAppContext().getString(R.string.pref_clear_history_toast), Toast.LENGTH_LONG).show();
	}

	private View.OnClickListener prefsRowsClickListener = new View.OnClickListener() {
		@Override public void onClick(View view)
		{
			// Dispatches on the tapped row's id. Rows not listed here, such as the version line,
			// do nothing.
			switch (view.getId())
			{
				case R.id.prefClearSearchHistory:
					clearSearchHistory();
					break;

				case R.id.prefDeleteOffline:
					deleteOfflineFiles();
					break;

				case R.id.prefSignOut:
					signOut();
					break;

				case R.id.prefLanguage:
					showLanguageDialog();
					break;

				case R.id.prefLaunchScreen:
					showLaunchScreenDialog();
					break;

				case R.id.prefTabStrip:
					showTabStripDialog();
					break;

				case R.id.prefStorage:
					showMovingDialog();
					break;

				case R.id.prefRuntimeLogging:
					// Toggling a box through setChecked fires checkboxListener, so a tap anywhere
					// on the row has the same effect as tapping the box itself.
					chkRuntimeLogging.setChecked(!chkRuntimeLogging.isChecked());
					break;

				case R.id.prefPrivateProfile:
					chkPrivateProfile.setChecked(!chkPrivateProfile.isChecked());
					break;

				case R.id.prefOfflineMode:
					chkOfflineMode.setChecked(!chkOfflineMode.isChecked());
					break;

				case R.id.prefStreamOnlyWifi:
					chkStreamWiFi.setChecked(!chkStreamWiFi.isChecked());
					break;

				case R.id.prefSyncOnlyWiFi:
					chkSyncWiFi.setChecked(!chkSyncWiFi.isChecked());
					break;

				case R.id.prefSubs:
					Intent subscriptionIntent = new Intent(BeatApp.getAppContext(), SubscriptionActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the
					// application context rather than an activity.
					subscriptionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					BeatApp.getAppContext().startActivity(subscriptionIntent);
					break;

				case R.id.prefSynchronize:
					// Offline mode on and connected shows the offline-sync toast. Not connected
					// shows the network error. Only online mode with a connection reaches doSync.
					if (UserPrefs.getBoolean("prefKeyOfflineMode", false) || !NetworkManager.get().connected())
					{
						if (NetworkManager.get().connected())
						{
							Toast.makeText(BeatApp.getAppContext(), BeatApp.getAppContext().getString(R.string.pref_offline_sync_toast), Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(BeatApp.getAppContext(), BeatApp.getAppContext().getString(R.string.messageNetworkError), Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						doSync();
					}
					break;

                case R.id.prefTermsOfUse:
                    // Started from the fragment, so the terms screen opens on top of the host
                    // activity.
                    Intent launchIntent = TermsOfUseActivity.getLaunchIntent(getActivity());
                    startActivity(launchIntent);
                    break;
			}
		}
	};

	private void showLanguageDialog()
	{
		// Selection is by position: the chosen index in language_names picks the code at the same
		// index in language_codes, so the two arrays must stay in the same order and length.
		int currentIndex = UserPrefs.getLanguageIndex();
		AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(),
				BeatApp.config().getDialogThemeId()).setTitle(R.string.pref_language_line1)
				.setSingleChoiceItems(R.array.language_names, currentIndex, (dialog, which) -> {
                    // Picking the already selected language only closes the dialog, with no
                    // relaunch.
                    if (which == currentIndex)
                    {
                        dialog.dismiss();
                        return;
                    }
                    UserPrefs.setLanguage(
                            BeatApp.getAppContext().getResources().getStringArray(R.array.language_codes)[which]);

                    BeatApp.updateLanguage();
                    dialog.dismiss();
                    fillLanguageInfo(getView());
                    // Schedule a relaunch and kill the process so the new language is applied
                    Intent intent = new Intent(BeatApp.getAppContext(), SyncActivity.class);
                    // FLAG_CANCEL_CURRENT replaces any earlier pending relaunch that uses the same
                    // request code.
                    PendingIntent pendingIntent = PendingIntent.getActivity(BeatApp.getAppContext(), 789465, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr =
                            (AlarmManager) BeatApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
                    // The RTC alarm fires 100 ms later and starts SyncActivity after System.exit
                    // has ended the current process.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                    System.exit(0);
                }).show());

		BeatApp.getAppContext().getDir("folder", Context.MODE_PRIVATE);
	}

	private void showLaunchScreenDialog()
	{
		// Unlike the tab strip, the launch screen is stored as the name string at the chosen
		// position, not as an index.
		int currentIndex = UserPrefs.getLaunchScreenIndex();
		AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(),
				BeatApp.config().getDialogThemeId()).setTitle(R.string.pref_launch_screen_line1)
				.setSingleChoiceItems(R.array.launch_screen_names, currentIndex, (dialog, which) -> {
                    if (which == currentIndex)
                    {
                        dialog.dismiss();
                        return;
                    }
                    UserPrefs.setLaunchScreenName(
                            BeatApp.getAppContext().getResources().getStringArray(R.array.launch_screen_names)[which]);
                    dialog.dismiss();
                    fillLaunchScreenInfo(getView());
                }).show());

		BeatApp.getAppContext().getDir("folder", Context.MODE_PRIVATE);
	}

	private void showTabStripDialog()
	{
		int currentIndex = UserPrefs.getTabStripIndex();
		AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(),
				BeatApp.config().getDialogThemeId()).setTitle(R.string.pref_tab_strip_line1)
				.setSingleChoiceItems(R.array.tab_strips_names, currentIndex, (dialog, which) -> {
                    if (which == currentIndex)
                    {
                        dialog.dismiss();
                        return;
                    }

                    // The tab strip choice is stored directly as the chosen index.
                    UserPrefs.setTabStripIndex(which);
                    dialog.dismiss();
                    fillTabStripInfo(getView());
                }).show());
	}

	private void showMovingDialog()
	{
		// The dialog needs an attached activity both for its context and for the HomeActivity
		// casts in its callback.
		if (getActivity() == null || !isAdded())
		{
			return;
		}

		// currentIndex is captured when the dialog opens, and the click handler compares against
		// that value.
		int currentIndex = UserPrefs.getStorageIndex();
		AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(),
				BeatApp.config().getDialogThemeId()).setTitle(R.string.pref_storage_line1).setSingleChoiceItems(R.array.storages, currentIndex, (dialog1, which) -> {
                    if (which == currentIndex)
                    {
                        dialog1.dismiss();
                        return;
                    }
                    // Indexes above 0 mean the SD card and need write permission first. Index 0,
                    // internal storage, moves at once.
                    if (which > 0)
                    {
                        if (StorageManager.get().checkWritePermissionOnSDCard())
                        {
                            moveSD(which);
                        }
                        else
                        {
                            // Inside this lambda, this is the fragment. HomeActivity receives it
                            // with the chosen index before the Storage Access Framework request,
                            // and the move then waits for onUpdate.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                ((HomeActivity) getActivity()).setUpdateListener(this, which);
                                ((HomeActivity) getActivity()).triggerStorageAccessFramework();
                            }
                            else
                            {
                                // Before Lollipop there is no access request to make, so the user
                                // only sees a warning and nothing moves.
                                AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(),
                                        BeatApp.config().getDialogThemeId()).setTitle(R.string.warning)
                                        .setMessage(getActivity().getResources().getString(R.string.messageNoPermissionForSDCard))
                                        .setPositiveButton(getActivity().getResources().getString(R.string.ok), null)
                                        .show());
                            }
                        }
                    }
                    else
                    {
                        moveSD(which);
                    }
                    // Any choice other than the current one closes the dialog, whether the move
                    // started, waits for permission or was refused.
                    dialog1.dismiss();
                }).show());

		BeatApp.getAppContext().getDir("folder", Context.MODE_PRIVATE);
	}

	/**
	 * Returns early when the target already holds the files. For example, with getOnSDCard true
	 * and whichStorage 1, nothing happens.
	 */
	private void moveSD(int whichStorage)
	{
		boolean isOnSdCard = UserPrefs.getOnSDCard();

		if (isOnSdCard && whichStorage == 1)
		{
			return;
		}

		if (!isOnSdCard && whichStorage == 0)
		{
			return;
		}

		if (whichStorage == 0)
		{
			// Moving from SD card to internal storage
			if (freeIntSpace < usedSDSpace)
			{
				Toast.makeText(BeatApp.getAppContext(), BeatApp.getAppContext().getString(R.string.dialog_storage_full), Toast.LENGTH_SHORT).show();
			}
			else
			{
				// false sends the offline files to internal storage. The storage label shows a
				// moving message until movingReceiver refreshes it.
				StorageManager.get().moveOfflineFiles(false);
				((TextView) getView().findViewById(R.id.txtCurrentStorage)).setText(getString(R.string.pref_sd_card_moving));
				getView().findViewById(R.id.prefStorage).setEnabled(false);
				getView().findViewById(R.id.prefStorage).setClickable(false);
				// The storage row stays disabled until movingReceiver gets "no.rensavo.MOVE_STORAGE"
				// and re-enables it.
				getView().findViewById(R.id.txtPrefStorage).setEnabled(false);
			}
		}
		else
		{
			// Moving from internal storage to SD card
			if (freeSDSpace < usedIntSpace)
			{
				Toast.makeText(BeatApp.getAppContext(), BeatApp.getAppContext().getString(R.string.dialog_storage_full), Toast.LENGTH_SHORT).show();
			}
			else
			{
				StorageManager.get().moveOfflineFiles(true);
				((TextView) getView().findViewById(R.id.txtCurrentStorage)).setText(getString(R.string.pref_sd_card_moving));
				getView().findViewById(R.id.prefStorage).setEnabled(false);
				getView().findViewById(R.id.prefStorage).setClickable(false);
				getView().findViewById(R.id.txtPrefStorage).setEnabled(false);
			}
		}
	}

	/**
	 * Handles each size reply. The IsSDCard extra says whether the array describes the SD card or
	 * internal storage, and indexes 0, 1 and 2 hold used, free and total.
	 */
	BroadcastReceiver sizeCalcReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			long[] arrKb = intent.getLongArrayExtra("UsedStorage");

			// A reply can arrive after the fragment's view is gone. In that case the cached
			// figures are not updated either.
			if (getView() == null)
			{
				return;
			}

			String stringUsedSpace = FormatHelper.formatStorageSize(arrKb[0]);
			String stringSDTotalSpace = FormatHelper.formatStorageSize(arrKb[2]);
			String stringSDFreeSpace = FormatHelper.formatStorageSize(arrKb[1]);
			if (!intent.getBooleanExtra("IsSDCard", false))
			{
				// Cached for moveSD's fit check. The formatted strings only update the internal
				// usage line.
				freeIntSpace = Float.valueOf(arrKb[1]);
				usedIntSpace = Float.valueOf(arrKb[0]);

				String usedString
						= String.format(getString(R.string.pref_storage_used_line2),
								stringUsedSpace, stringSDTotalSpace, stringSDFreeSpace);
				((TextView) getView().findViewById(R.id.txtPrefStorageUsed)).setText(usedString);
			}
			else
			{
				// SD figures go to the SD usage line and the SD cache fields, leaving the internal
				// values untouched.
				freeSDSpace = Float.valueOf(arrKb[1]);
				usedSDSpace = Float.valueOf(arrKb[0]);

				String usedString
						= String.format(getString(R.string.pref_sd_card_used_line2),
								stringUsedSpace, stringSDTotalSpace, stringSDFreeSpace);
				((TextView) getView().findViewById(R.id.txtPrefSDCardUsed)).setText(usedString);
			}
		}
	};

	/**
	 * Runs when a move finishes. It restarts the size calculation so sizeCalcReceiver refreshes
	 * both usage lines, then unlocks the storage chooser.
	 */
	BroadcastReceiver movingReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				StorageManager.get().calculateOfflineFilesSize();
			}
			catch (StorageNotAvailableException e)
			{
				// A failed recalculation is only logged, and the chooser is still re-enabled
				// below.
				e.printStackTrace();
			}

			if (getView() != null)
			{
				getView().findViewById(R.id.prefStorage).setEnabled(true);
				getView().findViewById(R.id.prefStorage).setClickable(true);
				getView().findViewById(R.id.txtPrefStorage).setEnabled(true);
				fillCurrentStorages(getView());
			}
		}
	};

	@Override public void onUpdate(int whichStorage, String savedTo)
	{
		// Resumes a move that was waiting for SD card access. moveSD repeats the same-storage and
		// free-space checks, so a stale index cannot move files twice.
		moveSD(whichStorage);
	}

	@Override public void onPageSelected()
	{

	}

	private void showLoingPassDialog()
	{
		// The developer login dialog is built in code instead of from a layout: a number field, a
		// password field and a confirm button in a vertical LinearLayout.
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		final EditText phone = new EditText(getActivity());
		phone.setHint("number");
		phone.setInputType(InputType.TYPE_CLASS_PHONE);
		// The number field uses a phone keypad and starts with a fixed prefix.
		phone.setText("+88");
		layout.addView(phone);

		final EditText password = new EditText(getActivity());
		password.setHint("password");
		layout.addView(password);

		// One receiver serves every click; it removes itself on the first "no.rensavo.LOGIN"
		// broadcast and closes the dialog, and closing the dialog removes it as well.
		BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override public void onReceive(Context context, Intent intent)
			{
				LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(this);
				dialog.dismiss();
			}
		};
		// Dismissal from any path, including back or an outside tap, unregisters the receiver so
		// it does not outlive the dialog.
		dialog.setOnDismissListener(d -> LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(receiver));

		Button button = new Button(getActivity());
		button.setText("Confirm");
		button.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The receiver is registered before the login call so an immediate reply is not
				// missed.
				LocalBroadcastManager.getInstance(BeatApp.getAppContext())
						.registerReceiver(receiver, new IntentFilter("no.rensavo.LOGIN"));
				// Passes the raw field text. The dialog closes only when the LOGIN broadcast
				// arrives.
				LoginManager.get().loginV2Pass(phone.getText().toString(), password.getText().toString());
			}
		});
		layout.addView(button);

		dialog.setView(layout);
		dialog.show();
	}
}
