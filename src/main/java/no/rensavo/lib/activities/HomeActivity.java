/*
 * Main screen: it hosts HomePagerFragment, handles back presses against the sliding player panel,
 * and leads the user through granting SD card access. While resumed it registers two local
 * receivers: one logs failed login token requests and the other ignores arriving data. onPause
 * removes both. The static ctx points at the live instance from onCreate until onDestroy, and
 * triggerStorageAccessFramework builds its dialog from it. When a folder is picked, the app's
 * offline folder is created on the card and the listener from setUpdateListener is notified; if
 * the wrong folder was picked, the dialog is shown again.
 */
package no.rensavo.lib.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import net.hockeyapp.android.UpdateManager;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.EpisodeStatusInformer;
import no.rensavo.lib.data.StorageManager;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.events.LoginEvent;
import no.rensavo.lib.fragments.HomePagerFragment;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.utils.Logger;

public class HomeActivity extends BaseActivity {
	private Fragment
			ff = null,
			hpf = null;

	/**
	 * Set in onCreate and onResume. onDestroy clears it only if it still refers to this instance,
	 * so a newer instance's value is not wiped.
	 */
	public static Context ctx;
	/**
	 * Holds the fromCoup extra from the latest onCreate. Because it is static, it outlives the
	 * instance that set it.
	 */
	public static boolean fromCoup = false;

	/**
	 * True means the next back press only shows a hint. Two seconds after the flag is cleared, it
	 * is reset to true.
	 */
	private boolean firstBackPress = true;
	private UpdateListener ul;
	private int newIndex;

	BroadcastReceiver dataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent incomingIntent) {
			String dataType = incomingIntent.getStringExtra("DataType");
			// do nothing
		}
	};



	@Override
	protected void onResume() {
		super.onResume();
		ctx = this;

		// The update check is registered only in test builds, and onPause unregisters it under the
		// same condition.
		if (BeatApp.solver().config().isTestVersion()) {
			UpdateManager.register(this, BeatApp.solver().config().getHockeyAppId());
		}

		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(appTokenReceiver,
				new IntentFilter("no.rensavo.LOGIN"));

		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver,
				new IntentFilter("no.rensavo.DATA_ARRIVED"));
		TrackStatusInformer.fill();
		EpisodeStatusInformer.fill();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		// Mixpanel
		MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");

		hpf = new HomePagerFragment();

		if (getIntent() != null) {
			fromCoup = getIntent().getBooleanExtra("fromCoup", false);
		}

		NetworkManager.get().canSync();

		DataProvider.get().requestPlayQueueState(PlaybackController.get());
		replaceFragment(hpf);

		// track whether the soft keyboard is open
		slidingUpPanelLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			Rect screenSize = new Rect();
			slidingUpPanelLayout.getWindowVisibleDisplayFrame(screenSize);

			// The result is the root height minus the visible frame's height. For example, 2000 -
			// (1200 - 0) = 800, which is above 100, so the keyboard counts as open; a gap of 60
			// does not.
			int keypadHeight = slidingUpPanelLayout.getRootView().getHeight() - (screenSize.bottom - screenSize.top);

			if (keypadHeight > 100)
				isKeyboardOpen = true;
			else
				isKeyboardOpen = false;
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (BeatApp.solver().config().isTestVersion()) {
			UpdateManager.unregister();
		}

		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(appTokenReceiver);
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
	}

	@Override
	protected void onDestroy() {
		if (ctx == this) {
			ctx = null;
		}
		super.onDestroy();
	}

	public BroadcastReceiver appTokenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LoginEvent event = intent.getParcelableExtra("LoginEvent");

			// Only types 5 and 6 are handled, and only a non-zero extra is logged; any other type
			// is ignored.
			if (event.getType() == 5) {
				if (event.getExtra() != 0)
					Logger.e(".v2api         ", "Fail retrieving api auth token");
			} else if (event.getType() == 6) {
				if (event.getExtra() != 0)
					Logger.e(".v2api         ", "Fail retrieving auth token basing on v1 api token");
			}
		}
	};


	@Override
	public void onBackPressed() {
		// An expanded player panel is collapsed first, so back never leaves the screen while the
		// panel is open.
		if (slidingUpPanelLayout.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
			slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			// The first press shows a toast and clears the flag. A second press within two seconds
			// finishes the activity; otherwise the delayed post sets the flag back after 2000 ms.
			if (firstBackPress) {
				firstBackPress = false;

				Toast.makeText(this, getString(R.string.str_press_again), Toast.LENGTH_LONG).show();

				new Handler().postDelayed(() -> firstBackPress = true, 2000);
			} else {
				finish();
			}
		}
	}

	@Override
	public boolean mustShowCompactPlayer() {
		return BeatApp.solver().showMiniPlayer();
	}

	@Override
	int getLayout() {
		return R.layout.activity_base;
	}

	private void processRegisteredFriendsResponse(Intent intent) {
		V2Result result = intent.getParcelableExtra("V2ApiResult");

		String errror = result.errorRetrofit;
	}

	/**
	 * Shows a dialog asking the user to pick the SD card root through the Storage Access Framework.
	 */
	public void triggerStorageAccessFramework() {
		// Uses the static ctx rather than this, so a live HomeActivity must have set it first.
		final LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogErrorSDCard = li.inflate(R.layout.dialog_error_sd_card, null);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx)
				.setTitle(R.string.dialogtext_hint)
				.setPositiveButton(R.string.select, null)
				.setNegativeButton(R.string.cancel, (dialog, which) -> {
					dialog.dismiss();
				})
				.setView(dialogErrorSDCard);
		AlertDialog dialog = alertDialog.create();

		// The positive button exists only once the dialog is shown, so its listener is replaced
		// here. The click then launches the folder picker before dismissing, instead of only
		// closing the dialog.
		dialog.setOnShowListener(dialog1 -> {
			Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			b.setOnClickListener(view -> {
				final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

				// The picked tree comes back to onActivityResult under REQUEST_STORAGE_ACCESS.
				startActivityForResult(intent, HomeActivity.REQUEST_STORAGE_ACCESS);
				dialog.dismiss();
			});
		});

		dialog.show();
	}

	private final static int REQUEST_STORAGE_ACCESS = 1;

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		if (requestCode == REQUEST_STORAGE_ACCESS && resultCode == Activity.RESULT_OK) {
			// The result data contains a URI for the document or directory that
			// the user selected.
			Uri treeUri = resultData.getData();
			// Keeps only the read and write grant bits the picker returned, then takes them
			// persistently so access to the tree survives a restart.
			final int takeFlags = resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
					Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

			DocumentFile mSdCard = DocumentFile.fromTreeUri(this, treeUri);

			// When the picked tree is the card root, Android/data/<package>/offline is built one
			// level at a time, reusing any level that already exists. Otherwise the dialog is
			// shown again so the user can pick another folder.
			if (StorageManager.checkIsRootOfSDCard(mSdCard)) {
				DocumentFile androidFile = mSdCard.findFile("Android");

				if (androidFile == null) {
					androidFile = mSdCard.createDirectory("Android");
				}

				DocumentFile dataFile = androidFile.findFile("data");

				if (dataFile == null) {
					dataFile = androidFile.createDirectory("data");
				}

				DocumentFile gpFile = dataFile.findFile(BeatApp.getAppContext().getPackageName());

				if (gpFile == null) {
					gpFile = dataFile.createDirectory(BeatApp.getAppContext().getPackageName());
				}

				DocumentFile documentsFile = gpFile.findFile("offline");

				if (documentsFile == null) {
					gpFile.createDirectory("offline");
				}

				// The index stored by setUpdateListener is passed back with an empty string.
				if (ul != null) {
					ul.onUpdate(newIndex, "");
				}
			} else {
				triggerStorageAccessFramework();
			}
		}
	}

	/**
	 * Must be called before the storage result arrives, otherwise no listener is notified.
	 */
	public void setUpdateListener(UpdateListener listener, int index) {
		ul = listener;
		newIndex = index;
	}
}
