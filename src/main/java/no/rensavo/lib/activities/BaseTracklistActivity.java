/*
 * Base for screens that list one track container's tracks: it keeps the container id across
 * recreation and refreshes the options menu when album or playlist data changes. The receiver is
 * registered in onResume and removed in onPause, so updates arrive only while the screen is in the
 * foreground.
 */
package no.rensavo.lib.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.playback.PlaybackController;

public abstract class BaseTracklistActivity extends BaseActivity {
	String trackContainerId;
	boolean isOffline;

	private final BroadcastReceiver dataModifiedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String dataType = intent.getStringExtra("DataType");

			if (dataType.equals("albumWithTracks") || dataType.equals("playlistWithTracks")) {
				// Subclasses report whether the container is set to autoload, and the menu is
				// invalidated afterwards so its items are rebuilt from the new value.
				isOffline = isTrackContainerAutoload();
				Log.e("isOffline", String.valueOf(isOffline));
				invalidateOptionsMenu();
			}
		}
	};

	abstract boolean isTrackContainerAutoload();

	@Override
	protected void onResume() {
		super.onResume();

		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataModifiedReceiver, new IntentFilter("no.rensavo.DATA_MODIFIED"));
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataModifiedReceiver);

		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The id is not saved when the activity is finishing, because no restore will follow.
		if (!isFinishing()) {
			outState.putString("BeatId", trackContainerId);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		trackContainerId = savedInstanceState.getString("BeatId");

		super.onRestoreInstanceState(savedInstanceState);
	}

	String getPlaylistId() {
		return PlaybackController.get().getCurrentTrackContainerId();
	}

}
