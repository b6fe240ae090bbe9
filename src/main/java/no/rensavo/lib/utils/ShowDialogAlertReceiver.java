/*
 * Turns app-wide local broadcasts into UI for one activity at a time. Each registered activity
 * gets its own receiver instance, kept in a static map so that it can be unregistered later.
 * onReceive dispatches on the action to one of several outcomes: preference-warning dialogs, the
 * subscription screen, a sign-in prompt, a family of typed dialogs chosen by an extra, or a logout
 * restart. The billing dialogs start a charge request, and a one-shot receiver handles the CHARGE
 * response by downloading a track, turning on album autoload, or showing an error toast. Dialogs
 * use the activity passed at registration, while screen launches use the application context.
 */
package no.rensavo.lib.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.gpmusic.R;

import java.util.HashMap;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.SplashActivity;
import no.rensavo.lib.activities.SubscriptionActivity;
import no.rensavo.lib.api.DownloadProgressManager;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.OfflineManager;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.TrackStatusInformer;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.events.ChargeEvent;
import no.rensavo.lib.model.AlbumType;
import no.rensavo.lib.model.PlaylistType;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.views.AlertDialogContextMenu;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowDialogAlertReceiver extends BroadcastReceiver {

    /**
     * Maps each activity to the receiver created for it, so unregister can find and detach that
     * exact instance. Registering the same activity again replaces the stored entry.
     */
    private static HashMap<Activity, ShowDialogAlertReceiver> registrations = new HashMap<Activity, ShowDialogAlertReceiver>();

    /**
     * Builds a receiver bound to the activity and registers it for the six actions that onReceive
     * handles. The activity calls unregister with the same instance when it should stop receiving.
     */
    public static void register(Activity activity) {
        ShowDialogAlertReceiver receiver = new ShowDialogAlertReceiver(activity);
        IntentFilter intentFilter = new IntentFilter("no.rensavo.SHOW_DIALOG");
        intentFilter.addAction("no.rensavo.SHOW_CHANGE_OFFLINE_PREF_DIALOG");
        intentFilter.addAction("no.rensavo.SHOW_CHANGE_STREAM_PREF_DIALOG");


        intentFilter.addAction("no.rensavo.OPEN_SUBSCRIPTIONS_SCREEN");
        intentFilter.addAction("no.rensavo.OPEN_SIGN_IN_SCREEN");
        // The logout action uses a different prefix from the other five, so senders must use this
        // exact string.
        intentFilter.addAction("no.neat.LOGOUT");

        // Registration and the later unregistration both go through the application context's
        // manager, so they pair up no matter which activity makes the call.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(receiver, intentFilter);

        registrations.put(activity, receiver);
    }

    /**
     * Does nothing for an activity that was never registered or was already unregistered.
     * Otherwise it detaches the receiver and drops the map entry, so the map no longer references
     * the activity.
     */
    public static void unregister(Activity activity) {
        ShowDialogAlertReceiver receiver = registrations.get(activity);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(receiver);
            registrations.remove(activity);
        }
    }

    private Activity activity;

    private ShowDialogAlertReceiver(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the actions added to the filter reach this method, and each one maps to exactly one
        // handler.
        switch (action) {
            case "no.rensavo.SHOW_CHANGE_OFFLINE_PREF_DIALOG":
                showOffline();
                break;
            case "no.rensavo.SHOW_CHANGE_STREAM_PREF_DIALOG":
                showStream();
                break;
            case "no.rensavo.OPEN_SUBSCRIPTIONS_SCREEN":
                openSubs();
                break;
            case "no.rensavo.OPEN_SIGN_IN_SCREEN":
                openSignInDialog();
                break;
            case "no.rensavo.SHOW_DIALOG":
                showDialog(intent);
                break;
            case "no.neat.LOGOUT":
                logout(intent);
                break;
        }
    }

    /**
     * Warns before offline mode is turned off. Only the positive button changes anything, by
     * calling switchOfflineMode(false); the negative button just closes the dialog.
     */
    private void showOffline() {
        AlertDialog dialog = new AlertDialog.Builder(activity, BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(R.string.dialog_text_disable_offfline)
                .setPositiveButton(R.string.disable, (dialog1, which) -> UserPrefs.switchOfflineMode(false))
                .setNegativeButton(R.string.dismiss, (dialog12, which) -> dialog12.dismiss())
                .show();

        AlertDialogContextMenu.updateColors(dialog);
    }

    /**
     * Follows the same pattern for the streaming preference: the positive button calls
     * switchStreamWiFi(false), and the negative button only dismisses.
     */
    private void showStream() {
        AlertDialog dialog = new AlertDialog.Builder(activity, BeatApp.config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(R.string.dialog_text_disable_stream)
                .setPositiveButton(R.string.enable, (dialog1, which) -> UserPrefs.switchStreamWiFi(false))
                .setNegativeButton(R.string.dismiss, (dialog12, which) -> dialog12.dismiss())
                .show();

        AlertDialogContextMenu.updateColors(dialog);
    }

    private void openSubs() {
        Intent intent = new Intent(BeatApp.getAppContext(),
                SubscriptionActivity.class);
        // The application context is not an activity, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BeatApp.getAppContext().startActivity(intent);
    }

    private void openSignInDialog() {
        // Skips the prompt while the activity is finishing, because a dialog cannot be attached to
        // a window that is going away.
        if (!activity.isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(activity,BeatApp.config().getDialogThemeId())
                    .setTitle(R.string.visitor_sign_in_title)
                    .setMessage(R.string.visitor_sign_in)
                    .setNegativeButton(R.string.cancel, (dialog12, which) -> dialog12.dismiss())
                    .setPositiveButton(R.string.sign_in, (dialog1, which) -> {
                        // Ends the visitor session with logout type 0. That is one of the types
                        // that logout() below maps to a splash-screen restart.
                        LoginManager.get().logout(0, "user interaction when visitor or have no subscription");
                    })
                    .setCancelable(true)
                    .show();

            AlertDialogContextMenu.updateColors(dialog);

        }
    }

    private void showDialog(Intent intent) {
        // The dialog kind comes from the DIALOG_TYPE string extra. A value that matches no case
        // shows nothing.
        String type = intent.getStringExtra("no.rensavo.DIALOG_TYPE");

        switch (type) {
            case "no.rensavo.DIALOG_VISITOR_SIGN_IN":
                displayVisitorSignIn(activity);
                break;
            case "no.rensavo.DIALOG_NO_SUBSCRIPTION":
                displayNoSubscriprion(activity);
                break;
            case "no.rensavo.DIALOG_OPTIONS":
                displayOptions(activity);
                break;
            case "no.rensavo.DIALOG_DELETE_ALBUM": {
                // Each delete and billing case reads a whole Parcelable model object from its
                // extra, not a bare id, and passes it to the matching dialog.
                AlbumType album = intent.getParcelableExtra("AlbumId");
                displayAlbumDeleteInternal(activity, album);
                break;
            }
            case "no.rensavo.DIALOG_DELETE_PLAYLIST": {
                PlaylistType playlist = intent.getParcelableExtra("PlaylistId");
                displayPlaylistDeleteInternal(activity, playlist);
                break;
            }
            case "no.rensavo.DIALOG_BILLING_TRACK": {
                Track track = intent.getParcelableExtra("TrackId");
                displayBillingTrackInternal(activity, track);
                break;
            }
            case "no.rensavo.DIALOG_BILLING_ALBUM": {
                AlbumType album = intent.getParcelableExtra("AlbumId");
                displayBillingAlbumInternal(activity, album);
                break;
            }

        }
    }

    private void logout(Intent intent) {
        // When the extra is missing, the value defaults to -1, and that case is logged as
        // unexpected.
        int logoutType = intent.getIntExtra("no.rensavo.LOGOUT_TYPE", -1);
        Intent acIntent = new Intent();
        if (logoutType != -1) {
            // Types 0 to 3 all restart at SplashActivity with logout=true. CLEAR_TASK together
            // with NEW_TASK replaces the existing task, so Back cannot return to the earlier
            // screens.
            switch (logoutType) {
                case 0:
                case 1:
                case 2:
                case 3:
                    acIntent = new Intent(BeatApp.getAppContext(), SplashActivity.class);
                    acIntent.putExtra("logout", true);
                    acIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    acIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
            }
        } else {
            Logger.e(".unexpected    ", "no logout type given");
        }
        // For a missing or unlisted type, acIntent is still the empty Intent without a component,
        // so nothing is started.
        if (acIntent.getComponent() != null) {
            BeatApp.getAppContext().startActivity(acIntent);
        }
    }

    /**
     * Offers to buy an album. The message format receives the currency and the price, and each is
     * replaced by a fixed fallback string when ValidationUtils.present rejects the album's value.
     */
    private static void displayBillingAlbumInternal(Context context, AlbumType data) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, BeatApp.solver().config().getDialogThemeId());
        builder.setTitle(BeatApp.getAppContext().getString(R.string.trackmenu_download));
        builder.setMessage(String.format(BeatApp.getAppContext().getResources().getString(R.string.billing_buy_album)
                , ValidationUtils.present(data.getAlbumInfo().getPrice().currency) ? data.getAlbumInfo().getPrice().currency : "BDT"
                , ValidationUtils.present(Double.valueOf(data.getAlbumInfo().getPrice().price)) ? Double.valueOf(data.getAlbumInfo().getPrice().price) : "40"));
        builder.setPositiveButton(BeatApp.getAppContext().getString(R.string.yes), (dialogInterface, i) -> {
            // The CHARGE receiver is registered before requestCharge, so a listener is already in
            // place when the response is broadcast. This dialog uses DataProvider's receiver,
            // while the track dialog uses the one in this class.
            LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                    .registerReceiver(DataProvider.get().dataReceiverBilling, new IntentFilter("no.rensavo.CHARGE"));

            DataProvider.get().requestCharge(data.getAlbumInfo().id, false);
        });
        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        dialog = builder.create();
        dialog.show();
        AlertDialogContextMenu.updateColors(dialog);
    }

    /**
     * Both answers turn off album autoload, clear the in-memory isAutoLoad flag and broadcast a
     * DELETE for the album. They differ only in the flag passed to turnOffAlbumAutoload: true for
     * Keep and false for Delete.
     */
    private static void displayAlbumDeleteInternal(Context context, AlbumType data) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, BeatApp.solver().config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(context.getResources().getString(R.string.warning_remove_autoload_album))
                .setPositiveButton(R.string.keep, (dialog, whichButton) -> {
                    DataProvider.get().turnOffAlbumAutoload(data.getAlbumInfo().id, true);
                    data.getAlbumInfo().isAutoLoad = false;
                    sendDeleteBroadcast("DeleteAlbum", data.getAlbumInfo().id);
                })
                .setNeutralButton(R.string.delete, (dialog, whichButton) -> {
                    DataProvider.get().turnOffAlbumAutoload(data.getAlbumInfo().id, false);
                    data.getAlbumInfo().isAutoLoad = false;
                    sendDeleteBroadcast("DeleteAlbum", data.getAlbumInfo().id);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        alertDialog.show();

        AlertDialogContextMenu.updateColors(alertDialog);
    }

    /**
     * Keep behaves like the album dialog. Delete also resets the playlist's track statuses and
     * removes every track from the download progress tracker, and it sends the DELETE broadcast
     * before turning autoload off.
     */
    private static void displayPlaylistDeleteInternal(Context context, PlaylistType data) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, BeatApp.solver().config().getDialogThemeId())
                .setTitle(R.string.warning)
                .setMessage(context.getResources().getString(R.string.warning_remove_autoload_playlist))
                .setPositiveButton(R.string.keep, (dialog, whichButton) -> {
                    DataProvider.get().turnOffPlaylistAutoload(data, true);
                    data.getPlaylistInfo().isAutoLoad = false;
                    sendDeleteBroadcast("DeletePlaylist", data.getPlaylistInfo().id);
                })
                .setNeutralButton(R.string.delete, (dialog, whichButton) -> {
                    TrackStatusInformer.resetToDefaultPlaylist(data);
                    // For an empty track list, the loop does nothing and the remaining steps still
                    // run.
                    for (Track track : data.getTracks()) {
                        DownloadProgressManager.get().removeTrack(track.id);
                    }
                    sendDeleteBroadcast("DeletePlaylist", data.getPlaylistInfo().id);
                    DataProvider.get().turnOffPlaylistAutoload(data, false);
                    data.getPlaylistInfo().isAutoLoad = false;
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        alertDialog.show();

        AlertDialogContextMenu.updateColors(alertDialog);
    }

    /**
     * Offers to buy one track, showing its currency as stored and its price through
     * String.valueOf. Yes registers this class's one-shot dataReceiverBilling first and then
     * requests the charge with true as the second argument. The empty cancel and negative handlers
     * change nothing.
     */
    private static void displayBillingTrackInternal(Context context, Track data) {
        AlertDialog alertDialog = new AlertDialog.Builder(context, BeatApp.solver().config().getDialogThemeId())
                .setTitle(R.string.trackmenu_download)
                .setMessage(String.format(BeatApp.getAppContext().getResources().getString(R.string.billing_buy_track)
                        , data.getPrice().currency
                        , String.valueOf(data.getPrice().price)))
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext())
                            .registerReceiver(dataReceiverBilling, new IntentFilter("no.rensavo.CHARGE"));
                    DataProvider.get().requestCharge(data.id, true);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {

                }).setOnCancelListener(dialogInterface -> {

                })
                .create();
        alertDialog.show();
        AlertDialogContextMenu.updateColors(alertDialog);
    }

    private static void displayOptions(Activity activity) {
        AlertDialogContextMenu.createBlurDialog(activity);
    }

    /**
     * LoginManagerDialogHelper builds both sign-in related dialogs, with the registered activity
     * as the window owner.
     */
    private static void displayNoSubscriprion(Activity activity) {
        LoginManagerDialogHelper.get().createNoSubscriptionDialog(activity);
    }

    private static void displayVisitorSignIn(Activity activity) {
        LoginManagerDialogHelper.get().createSignInDialog(activity);
    }

    /**
     * Tells listeners of no.rensavo.DELETE which item was removed. Within this class, DataType is
     * DeleteAlbum or DeletePlaylist, and BeatId is that item's id.
     */
    private static void sendDeleteBroadcast(String type, String id) {
        Intent in = new Intent("no.rensavo.DELETE");
        in.putExtra("DataType", type);
        in.putExtra("BeatId", id);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(in);
    }

    /**
     * A shared one-shot handler for charge results. It unregisters itself on the first broadcast
     * it receives, so every purchase must register it again before requesting a charge.
     */
    public static final BroadcastReceiver dataReceiverBilling = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.i("dataReceiverBilling", "getResponse");
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiverBilling);

            ChargeEvent event = intent.getParcelableExtra("ChargeEvent");

            // ChargeEvent type 0 leads to a track download and type 1 to album autoload. Any other
            // type is ignored.
            if (event.getType() == 0) {
                // Extra 0 means success, and extra 1 carries a JSON error whose error_description
                // is shown as a toast. Any other value is only logged.
                if (event.getExtra() == 0) {
                    // downloadTrack runs before the id check. The BeatDB download flag and the
                    // analytics event happen only when the id is present.
                    OfflineManager.get().downloadTrack(event.getDataId());
                    if (ValidationUtils.present(event.getDataId())) {
                        BeatDB.get().setTrackForDownload(event.getDataId(), true, false);
                        GAHelper.sendDownload("Download track", false, event.getDataId());
                    }
                } else if (event.getExtra() == 1) {
                    String error_msg = event.getError();
                    try {
                        // If the error text is not JSON or lacks error_description, a
                        // JSONException is thrown and only printed, so the user sees no toast.
                        JSONObject jsonObject = new JSONObject(error_msg);
                        ToastHelper.showToast(jsonObject.getString("error_description"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.i(".v2api         ", "Fail retrieving auth token basing on v1 api token");
                }
            } else if (event.getType() == 1) {
                if (event.getExtra() == 0) {
                    // Autoload is turned on only when the album id is present.
                    if (ValidationUtils.present(event.getDataId())) {
                        DataProvider.get().turnOnAlbumAutoload(event.getDataId());
                    }
                } else if (event.getExtra() == 1) {
                    String error_msg = event.getError();
                    try {
                        JSONObject jsonObject = new JSONObject(error_msg);
                        ToastHelper.showToast(jsonObject.getString("error_description"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.i(".v2api         ", "Fail retrieving auth token basing on v1 api token");
                }
            }
        }
    };
}
