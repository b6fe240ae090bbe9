/*
 * Entry screen that decides where the app goes at launch. Each onResume runs checkForUpdates,
 * which may start a Play in-app update flow; when no update applies or the check fails,
 * startAppStartUpProcedure reads the install referrer (skipped once LoginManager reports it
 * complete) and then calls goon. goon opens SyncActivity for an authenticated user, or else asks
 * for a signed MSISDN to log in with and falls back to a guest login. Login outcomes arrive as
 * local broadcasts on appTokenReceiver, which is registered only while the activity is resumed;
 * its success branches also lead to SyncActivity.
 */
package no.rensavo.lib.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.retrofit.AuthManager;
import no.rensavo.lib.api.v2.RequestV2MsisdnForCookie;
import no.rensavo.lib.events.LoginEvent;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.model.MsisdnResponse;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ShowDialogAlertReceiver;
import no.rensavo.lib.utils.ValidationUtils;

public class SplashActivity extends Activity implements UpdateListener
{
	private final String TAG_REFERRER = "ReferrerClient";
	/**
	 * Held in a field so the listener callback can read the referrer from, and end the connection
	 * on, the same client.
	 */
	InstallReferrerClient mReferrerClient;

	private static final String TAG_UPDATE = "update_flow";
	/**
	 * Passed both as the update type and as the request code to startUpdateFlowForResult; as a
	 * type, 1 is the Play Core value for an immediate update.
	 */
	private static final int MY_UPDATE_REQUEST_CODE = 1;
	private AppUpdateManager appUpdateManager;

	boolean fromLogout = false;

	/**
	 * True between onResume and onPause; startAppStartUpProcedure registers the login receiver
	 * only while it is set, because onPause removes that registration.
	 */
	private boolean resumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		getWindow().setBackgroundDrawableResource(R.drawable.splash_background);
	}

	private void startAppStartUpProcedure()
	{
		// Once the referrer step is recorded as complete, start-up skips the Install Referrer
		// service and goes straight on.
		if(LoginManager.get().getReferrerComplete())
		{
			goon();
		}
		else
		{
			mReferrerClient = InstallReferrerClient.newBuilder(this).build();
			mReferrerClient.startConnection(new InstallReferrerStateListener()
			{
				@Override
				public void onInstallReferrerSetupFinished(int responseCode)
				{
					// Each response code, failures included, falls through to goon after the
					// switch, so start-up does not stop on a referrer error.
					switch(responseCode)
					{
						case InstallReferrerClient.InstallReferrerResponse.OK:
							// Connection established.
							try
							{
								Log.v(TAG_REFERRER, "InstallReferrer conneceted");
								ReferrerDetails response = mReferrerClient.getInstallReferrer();
								// Stores the raw referrer string; the finally block ends the
								// connection whether or not reading it threw.
								LoginManager.get().setReferrer(response.getInstallReferrer());
							}
							catch(RemoteException e)
							{
								e.printStackTrace();
							}
							finally
							{
								mReferrerClient.endConnection();
							}
							break;
						case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
							// API not available on the current Play Store app.
							Log.w(TAG_REFERRER, "InstallReferrer not supported");
							break;
						case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
							// Connection couldn't be established.
							Log.w(TAG_REFERRER, "Unable to connect to the service");
							break;
						default:
							Log.w(TAG_REFERRER, "responseCode not found.");
					}
					goon();
				}

				@Override
				public void onInstallReferrerServiceDisconnected()
				{
					// A dropped service connection also continues start-up instead of retrying.
					goon();
				}
			});
		}

		// Registered on each startup run while resumed and removed in onPause; it must be in place
		// for the login broadcast handled by appTokenReceiver.
		if(resumed)
		{
			LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(appTokenReceiver, new IntentFilter("no.rensavo.LOGIN"));
		}
	}

	/**
	 * The manager is created afresh on each call, which means on each onResume.
	 */
	private void checkForUpdates()
	{
		// In-app Update init
		appUpdateManager = AppUpdateManagerFactory.create(this);

		// Checks whether an update is available or already in progress.
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo ->
		{
			// DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS covers an update that was started earlier and
			// left unfinished, so the flow is resumed rather than skipped.
			if(appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS || appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE)
			{
				// Start or resume the in-app update.
				try
				{
					appUpdateManager.startUpdateFlowForResult(appUpdateInfo, MY_UPDATE_REQUEST_CODE, this, MY_UPDATE_REQUEST_CODE);
				}
				catch(IntentSender.SendIntentException e)
				{
					e.printStackTrace();
					// If the update flow cannot be launched, start-up continues as if no update
					// were available.
					startAppStartUpProcedure();
				}
			}
			else
			{
				startAppStartUpProcedure();
			}

		}).addOnFailureListener(e -> {
			// A failed update check also proceeds to normal start-up.
			startAppStartUpProcedure();
		});
	}

	/**
	 * Continues start-up depending on whether the user is authenticated.
	 */
	private void goon()
	{
		Intent intent = getIntent();

		// The logout flag is read inside a try; an exception from the extras leaves fromLogout at
		// its previous value.
		if(intent != null)
		{
			try
			{
				fromLogout = intent.getBooleanExtra("logout", false);
			}
			catch(Exception e)
			{

			}
		}

		if(LoginManager.get().isAuthenticated())
		{
			LoginManager.get().getLoggedUser();
			toSyncActivity();
		}
		else
		{
			// For a user who is not authenticated, asks the server for an MSISDN and its
			// signature; when both are present they go to AuthManager to request a token,
			// otherwise the app logs in as a guest, and this callback itself opens no screen.
			new RequestV2MsisdnForCookie(false).exec((result, TAG) ->
			{
				if(result.data != null && ValidationUtils.present(((MsisdnResponse) result.data).msisdn) && ValidationUtils.present(((MsisdnResponse) result.data).msisdn_signature))
				{
					AuthManager.requestTokenV2FromSignedMsisdn(((MsisdnResponse) result.data).msisdn, ((MsisdnResponse) result.data).msisdn_signature, null);
				}

				else
				{
					loginAsGuest();
				}
			});
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		resumed = true;
		// Registered here and removed in onPause, so this receiver is active only while the screen
		// is resumed.
		ShowDialogAlertReceiver.register(this);
		// Start-up reruns from the update check on every resume, not only on first launch.
		checkForUpdates();
	}

	/**
	 * Receive AppToken from Login manager.
	 */
	public BroadcastReceiver appTokenReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			LoginEvent event = intent.getParcelableExtra("LoginEvent");

			// LoginEvent types 6 and 5 are handled the same way and any other type is ignored:
			// extra 0 opens SyncActivity, while any other extra logs the failure and logs in as a
			// guest, adding a no-data toast when NetworkManager reports no connection.
			if(event.getType() == 6)
			{
				if(event.getExtra() == 0)
				{
					toSyncActivity();
				}
				else
				{
					Logger.e(".v2api         ", "Fail retrieving auth token basing on MSISDN info");
					if(NetworkManager.get().connected())
					{
						loginAsGuest();
					}
					else
					{
						loginAsGuest();
						Toast.makeText(SplashActivity.this, getResources().getString(R.string.error_no_data), Toast.LENGTH_LONG).show();
					}
				}
			}
			else if(event.getType() == 5)
			{
				if(event.getExtra() == 0)
				{
					toSyncActivity();
				}
				else
				{
					Logger.e(".v2api         ", "Fail retrieving auth token basing on MSISDN info");
					if(NetworkManager.get().connected())
					{
						loginAsGuest();
					}
					else
					{
						loginAsGuest();
						Toast.makeText(SplashActivity.this, getResources().getString(R.string.error_no_data), Toast.LENGTH_LONG).show();
					}

				}
			}
		}
	};

	@Override
	public void onPause()
	{
		super.onPause();
		resumed = false;
		// Pairs with the registration in startAppStartUpProcedure, which happens only while
		// resumed.
		LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(appTokenReceiver);
		overridePendingTransition(0, 0);
		ShowDialogAlertReceiver.unregister(this);
	}

	private void toSyncActivity()
	{
		Intent intent = new Intent(this, SyncActivity.class);
		// This activity is not finished here, so it stays on the back stack beneath SyncActivity.
		startActivity(intent);
	}

	private void loginAsGuest()
	{
		LoginManager.get().loginApp();
	}

	@Override
	public void onUpdate(int extra, String error)
	{
		// From UpdateListener: only an extra of 0 reruns goon; the error string is ignored and
		// other values do nothing.
		if(extra == 0)
		{
			goon();
		}
	}

}
