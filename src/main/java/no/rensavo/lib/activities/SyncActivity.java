/*
 * Loading screen that runs the initial data sync and then opens HomeActivity. onCreate draws the
 * branded screen, registers syncReceiver for the SYNC broadcast, and calls initSync, first waiting
 * for the subscription list when the app requires a subscription check and the user is
 * authenticated. initSync fills track and episode status on a background AsyncTask and either runs
 * a full sync or, when the last check-in is recent, only broadcasts finish. Any SYNC broadcast
 * then opens HomeActivity with a fade, passing the fromCoup flag along.
 */
package no.rensavo.lib.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import java.util.Date;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.SyncManager;
import no.rensavo.lib.data.EpisodeStatusInformer;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.events.SyncEvent;
import no.rensavo.lib.playback.ProgressesManager;
import no.rensavo.lib.playback.RewardsManager;
import no.rensavo.lib.utils.ShowDialogAlertReceiver;
import no.rensavo.lib.utils.TypefaceUtils;

public class SyncActivity extends Activity
{
	/**
	 * Read from the launching Intent and forwarded to HomeActivity as the same extra.
	 */
	boolean fromCoup = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.drawable.splash_background);

		setContentView(R.layout.activity_sync);

		if(getIntent() != null)
		{
			fromCoup = getIntent().getBooleanExtra("fromCoup", false);
		}

		ImageView imageViewProgress = findViewById(R.id.progress);
		if(imageViewProgress != null)
		{
			imageViewProgress.setDrawingCacheEnabled(true);
			// Spins the progress image a full turn every 3 seconds without end, pivoting on its
			// centre.
			Animation rotation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotation.setInterpolator(new LinearInterpolator());
			rotation.setRepeatCount(Animation.INFINITE);
			rotation.setDuration(3000L);

			imageViewProgress.startAnimation(rotation);
		}

		((ImageView) findViewById(R.id.ivLogo)).setImageResource(R.drawable.logo_login);

		// The logo, title, spinner, text and points row are all hidden, yet their text and fonts
		// are still set, so showing one again needs no further setup.
		findViewById(R.id.ivLogo).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tvTitle)).setText(getResources().getString(R.string.app_name_gp_lc));
		((TextView) findViewById(R.id.tvTitle)).setTextSize(32);
		findViewById(R.id.tvTitle).setVisibility(View.GONE);
		findViewById(R.id.progress).setVisibility(View.GONE);
		findViewById(R.id.tvText).setVisibility(View.GONE);
		findViewById(R.id.llPoints).setVisibility(View.GONE);

		TextView tvTitle = findViewById(R.id.tvTitle);
		TypefaceUtils.applyTypeFont(tvTitle, TypefaceUtils.FontType.Together);

		TextView tvPoints = findViewById(R.id.tvCount);
		TypefaceUtils.applyTypeFont(tvPoints, TypefaceUtils.FontType.Together);
		TypefaceUtils.applyTypeFont((TextView) findViewById(R.id.tvPoints), TypefaceUtils.FontType.Together);

		// Shows the coin count RewardsManager already holds; loadRewardBalance is called later in
		// initSync.
		tvPoints.setText(RewardsManager.get().getCoins(LoginManager.get().isVisitor()));

		// Registered before sync starts so the finish broadcast has a listener when it is sent;
		// removed only in onDestroy.
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(syncReceiver, new IntentFilter("no.rensavo.SYNC"));

		// With the subscription check on and an authenticated user, sync waits for the
		// subscription list request to call back; the callback ignores its result.
		if(BeatApp.solver().checkForSubscriptionBeforePlay() && LoginManager.get().isAuthenticated())
		{
			LoginManager.get().requestForListOfSubscriptions((result, TAG) -> initSync());
		}
		else
		{
			initSync();
		}
	}

	private void initSync()
	{
		// isSyncing keeps a second run from repeating the work: it is set here on the background
		// thread and cleared by syncReceiver when a type 9 event arrives.
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				if(!isSyncing)
				{
					isSyncing = true;

					TrackStatusInformer.fill();
					EpisodeStatusInformer.fill();

					// Full sync when never checked in or the last check-in is older than 20 minutes
					if((LoginManager.get().getLastCheckin().getTime() == -1) || ((new Date().getTime() - LoginManager.get().getLastCheckin().getTime()) > 1000 * 60 * 20))
					{
						SyncManager.get().doInitialSync();
						LoginManager.get().setLastCheckin(new Date());
					}
					else
					{
						SyncManager.get().sendBroadcastFinish();
					}

					// connectProgress and the reward balance load run after either branch, still
					// on the background thread.
					ProgressesManager.get().connectProgress();

					if(LoginManager.get().isAuthenticated())
					{
						RewardsManager.get().loadRewardBalance(LoginManager.get().isVisitor());
					}

				}
				return null;
			}
		}.execute((Void) null, (Void) null);
	}

	/**
	 * Read and written both by the background task and by the receiver on the main thread.
	 */
	boolean isSyncing;

	@Override
	protected void onResume()
	{
		super.onResume();
		ShowDialogAlertReceiver.register(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ShowDialogAlertReceiver.unregister(this);
	}

	@Override
	protected void onDestroy()
	{
		// Unlike the alert receiver, which follows pause and resume, the sync receiver stays
		// registered for the whole life of the activity.
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(syncReceiver);
		super.onDestroy();
	}

	// Receives the sync event and moves on to the Home screen
	BroadcastReceiver syncReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Any SYNC event opens Home; only type 9 also clears isSyncing so another sync can
			// start.
			if(action.equals("no.rensavo.SYNC"))
			{
				SyncEvent event = intent.getParcelableExtra("SyncEvent");

				if(event.getType() == 9)
				{
					isSyncing = false;
				}

				Intent home = new Intent(SyncActivity.this, HomeActivity.class);
				if(fromCoup)
					home.putExtra("fromCoup", true);

				// Home fades in over this screen using the platform fade-in and fade-out
				// animations.
				ActivityOptionsCompat launchBundle = ActivityOptionsCompat.makeCustomAnimation(SyncActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
				startActivity(home, launchBundle.toBundle());
			}
		}
	};
}
