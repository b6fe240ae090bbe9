/*
 * Shows a pull-to-refresh list of subscription products and runs the subscribe and unsubscribe
 * flows started from item clicks. onCreateView binds the views and builds the adapter model.
 * onResume registers two local broadcast receivers. If the user is authenticated it then refreshes
 * the subscription list; otherwise, when auto-login is on, it requests a signed MSISDN and then a
 * token, and the result arrives through appTokenReceiver. Refreshes go through LoginManager's
 * subscription request first and then make the adapter model reload. The loading, purchase and
 * success dialogs share the single inherited progressDialog field, so each show or dismiss acts on
 * whichever of them is current.
 */
package no.rensavo.lib.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.gpmusic.R;

import java.util.ArrayList;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.SubscriptionActivity;
import no.rensavo.lib.activities.WebViewActivity;
import no.rensavo.lib.adapters.recycler.SubscriptionRVAdapter;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.retrofit.AuthManager;
import no.rensavo.lib.api.v2.RequestV2ActivateSubscription;
import no.rensavo.lib.api.v2.RequestV2DeleteSubscription;
import no.rensavo.lib.api.v2.RequestV2MsisdnForCookie;
import no.rensavo.lib.dialog.bottomsheet.SubscribeDialogFragment;
import no.rensavo.lib.events.LoginEvent;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.model.Product;
import no.rensavo.lib.model.Subscription;
import no.rensavo.lib.model.recycler.SubscriptionAdapterModel;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.LoginManagerDialogHelper;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateListener routes numeric update codes into onUpdate, and onPageSelected from PagerListener
 * does nothing.
 */
public class SubscriptionFragment extends BaseFragment implements UpdateListener, PagerListener {

    // views
    @BindView(R.id.rvSubscription) RecyclerView rvSubscription;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;

    private SubscriptionRVAdapter subsAdapter;
    /**
     * Holds the product list used by the adapter; the click handlers below read products from it
     * by adapter position.
     */
    private SubscriptionAdapterModel mSubscriptionAdapterModel;

    /**
     * Handles the migration redirect broadcast. It opens the URL extra in WebViewActivity, or
     * shows a generic error toast when ValidationUtils.present rejects the URL.
     */
    private BroadcastReceiver redirectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("RedirectUrl");

            if (ValidationUtils.present(url)) {
                getActivity().startActivity(WebViewActivity.getLaunchIntent(getActivity(), url));
            } else {
                Toast.makeText(getActivity(), R.string.messageUnknownError, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles login broadcasts, but only events of type 6; each of the three extra branches closes
     * the progress dialog that onResume opened. Extra 0 refreshes the list, extra 8 offers the
     * login dialog, and any other value is only logged.
     */
    public BroadcastReceiver appTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!isAdded()) return; // if fragment has been terminated

            LoginEvent broadcast = intent.getParcelableExtra("LoginEvent");

            // type 6: token requested from MSISDN info
            if (broadcast.getType() == 6) {
                if (broadcast.getExtra() == 0) {
                    dismissProgressDialog();
                    loadSubsFromWeb();
                } else if (broadcast.getExtra() == 8) {
                    dismissProgressDialog();

                    LoginManagerDialogHelper.get().createToLoginDialog(getActivity(), null);
                } else {
                    Logger.e(".v2api         ", "Fail retrieving auth token basing on MSISDN info");
                    dismissProgressDialog();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        // Binding must come before bindViews, because bindViews uses rvSubscription and
        // swipeRefreshLayout at once.
        ButterKnife.bind(this, view);

        bindViews();

        return view;
    }

    private void bindViews() {
        // The model is created first because the adapter is constructed with it.
        mSubscriptionAdapterModel = new SubscriptionAdapterModel(rvSubscription, swipeRefreshLayout);

        LinearLayoutManager rvLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvSubscription.setLayoutManager(rvLayoutManager);
        subsAdapter = new SubscriptionRVAdapter(getActivity(), mSubscriptionAdapterModel);
        rvSubscription.setAdapter(subsAdapter);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_color));
        // A pull refresh goes through the private loadSubsFromWeb, so LoginManager refetches
        // subscriptions before the model reloads.
        swipeRefreshLayout.setOnRefreshListener(this::loadSubsFromWeb);

        // The initial fill calls the model directly, without refreshing LoginManager's
        // subscriptions first.
        mSubscriptionAdapterModel.loadSubsFromWeb();

        subsAdapter.setOnItemClickListener(new SubscriptionRVAdapter.OnItemClickListener() {
            @Override
            public void onSubClicked(Product product, int position, boolean isSubscribedItem) {
                // When the flag is true a subscribe flow starts. When it is false, the product id
                // at that position goes to the unsubscribe confirmation.
                if (isSubscribedItem) {
                    if (LoginManager.get().isAuthenticated()) {
                        ArrayList<Subscription> listSubs = LoginManager.getSubs();
                        // An authenticated user who already holds any subscription gets an alert
                        // instead of a purchase dialog. The text depends on whether the first
                        // subscription in the list is a data pack.
                        if (listSubs.size() > 0) {
                            if(SubscriptionAdapterModel.isDataPack(listSubs.get(0).productId)){
                                showSimpleAlertDialog(getResources().getString(R.string.subscription),
                                        getResources().getString(R.string.migration_while_subs_data_pack_exists));
                            }else {
                                showSimpleAlertDialog(getResources().getString(R.string.subscription),
                                        getResources().getString(R.string.migration_while_subs_exists));
                            }
                        } else {
                            createSubsDialog(mSubscriptionAdapterModel.products.get(position));
                        }
                    } else {
                        // An unauthenticated user must first create an account. On code 0 the
                        // subscribe dialog opens for the same position; any other code only closes
                        // the progress dialog.
                        LoginManagerDialogHelper.get().createNewAccountDialog(getActivity(), (code, message) -> {
                            if (code == 0) {
                                onUpdate(2, "sign_up");
                                createSubsDialog(mSubscriptionAdapterModel.products.get(position));
                            } else {
                                dismissProgressDialog();
                            }
                        });

                    }
                } else {
                    createUnsubsDialog(mSubscriptionAdapterModel.products.get(position).id);
                }
            }

            @Override
            public void onUnsubClicked(final Product product) {
                createUnsubsDialog(product.id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with unregistration in onPause on the same
        // LocalBroadcastManager instance, so broadcasts are handled only while the fragment is
        // resumed.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver((appTokenReceiver),
                new IntentFilter("no.rensavo.LOGIN"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(redirectReceiver,
                new IntentFilter("no.rensavo.REDIRECTED_FROM_MIGRATION"));

        // An authenticated user gets a fresh list on every resume.
        if (LoginManager.get().isAuthenticated()) {
            loadSubsFromWeb();
        } else {
            if (BeatApp.solver().autoLoginEnabled()) {
                // This dialog stays up until appTokenReceiver handles the token broadcast, or
                // until the MSISDN response lacks data, the number or the signature.
                showProgressDialog(getResources().getString(R.string.com_facebook_loading));

                new RequestV2MsisdnForCookie(false).exec((result, message) -> {
                    if (result.data == null ||
                            !ValidationUtils.present(result.data.msisdn) ||
                            !ValidationUtils.present(result.data.msisdn_signature)) {
                        dismissProgressDialog();
                        return;
                    }

                    // No callback is passed, so only appTokenReceiver can close the progress
                    // dialog from this point.
                    AuthManager.requestTokenV2FromSignedMsisdn(result.data.msisdn, result.data.msisdn_signature, null);
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(appTokenReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(redirectReceiver);

    }

    @Override
    public void onPageSelected() {

    }

    /**
     * Refreshes LoginManager's cached subscriptions and makes the model reload only when the code
     * is 0; any other code leaves the list unchanged.
     */
    private void loadSubsFromWeb() {
        LoginManager.get().requestForListOfSubscriptions((code, message) -> {
            if (code == 0) {
                mSubscriptionAdapterModel.loadSubsFromWeb();
            }
        });
    }

    /**
     * Opens an SMS composer addressed to the configured number, with the password as the body. If
     * no app handles ACTION_SENDTO, it falls back to a dialog that shows the number and the
     * password.
     */
    private void sendPasswordSms(String password) {
        try {
            Uri uri = Uri.parse("smsto:" + getResources().getString(R.string.subscription_sms_number));
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
            smsIntent.putExtra("sms_body", password);
            startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            showSmsWarning(password);
        }
    }

    private void showSmsWarning(String password) {
        String number = getResources().getString(R.string.subscription_sms_number);
        // The subscription_sms_message format gets the number first and the password second, so
        // the resource's placeholders must follow that order.
        String sms = String.format(getResources().getString(R.string.subscription_sms_message), number, password);
        showSimpleAlertDialog(getResources().getString(R.string.subscription_dialog_title), sms);
    }

    public void showSimpleAlertDialog(String title, String message) {
        // Skipped while the activity is finishing, because a dialog cannot be shown over a
        // finishing activity window.
        if (!getActivity().isFinishing()) {
            AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.ok), null)
                    .show());
        }
    }

    @Override
    public void onUpdate(int type, String extra) {
        // Dispatches update codes: -1 finishes a hosting SubscriptionActivity and otherwise
        // reloads the model, -2 sends the SMS, -3 shows the SMS dialog, and -100 reloads. Every
        // branch also requires ValidationUtils.present to reject extra, and any other type is
        // ignored.
        if (type == -1 && !ValidationUtils.present(extra)) {
            if (getActivity() instanceof SubscriptionActivity) {
                getActivity().finish();
            } else {
                mSubscriptionAdapterModel.loadSubsFromWeb();
            }
        } else if (type == -2 && !ValidationUtils.present(extra)) {
            sendPasswordSms(extra);
        } else if (type == -3 && !ValidationUtils.present(extra)) {
            showSmsWarning(extra);
        } else if (type == -100 && !ValidationUtils.present(extra)) {
            mSubscriptionAdapterModel.loadSubsFromWeb();
        }
    }

    /**
     * Receives the product id and campaign flag from SubscribeDialogFragment. It shows the success
     * dialog before sending the activation request, and the request's error or data is handled
     * only when the callback runs.
     */
    private void subscribe(String productId, boolean isUniqueCampaign) {
        dismissProgressDialog();
        // Returns before any request is sent when the fragment is detached or its activity is
        // finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;

        showPurchaseSuccessDialog();

        RequestV2ActivateSubscription request = new RequestV2ActivateSubscription(productId
                , isUniqueCampaign
                , SubscriptionAdapterModel.isDataPack(productId));
        request.setRequestType("network");
        request.exec((resultV2, message) -> {
            // An error body is parsed as JSON and its error_description is shown as a long toast;
            // a body that fails to parse is only printed.
            if (resultV2.errorRetrofit != null) {
                try {
                    String error = new JSONObject(resultV2.errorRetrofit).getString("error_description");
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // On success the product is recorded as sent and the subscription list is refetched.
            // If that refetch returns code 0, onUpdate(-1, "") finishes SubscriptionActivity or
            // reloads the model.
            if (resultV2.data != null) {
                LoginManager.get().rememberSubscriptionWasSent(productId);
                LoginManager.get().requestForListOfSubscriptions((code, message1) -> {
                    if (code == 0) {
                        onUpdate(-1, "");
                    }
                });
            }
        });
    }

    /**
     * The success dialog is stored in progressDialog, so both its OK button and a later
     * dismissProgressDialog close it.
     */
    private void showPurchaseSuccessDialog() {
        if (getActivity() == null) return;

        if (!getActivity().isFinishing()) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.subscription_sucess_dialog, null, false);
            view.findViewById(R.id.btnOk).setOnClickListener(v -> {
                if (progressDialog != null)
                    progressDialog.dismiss();
            });
            progressDialog = AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                    .setView(view)
                    .show());

        }
    }

    /**
     * The dialog is added to the child fragment manager, and its subscribe callback is routed to
     * subscribe.
     */
    public void createSubsDialog(Product product) {
        SubscribeDialogFragment newFragment = SubscribeDialogFragment.newInstance(product);
        newFragment.setStyle(0, R.style.Subscription_Dialog);
        newFragment.setOnSubscribeListener(this::subscribe);
        newFragment.show(getChildFragmentManager(), "fragment_subscription");
    }

    /**
     * Reuses the text-and-edit-text layout as a plain confirmation prompt by hiding its phone row.
     */
    public void createUnsubsDialog(String prodId) {
        View promptView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_text_and_edit_text, null);

        TextView tvText = (TextView) promptView.findViewById(R.id.tvText);

        promptView.findViewById(R.id.llPhone).setVisibility(View.GONE);

        tvText.setVisibility(View.VISIBLE);
        tvText.setTextSize(20f);
        tvText.setText(getActivity().getResources().getString(R.string.subscription_message_to_confirm_unsub));

        if (!getActivity().isFinishing()) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                    .setTitle(R.string.confirmation)
                    .setPositiveButton(R.string.confirm, null)
                    .setNegativeButton(R.string.cancel, null)
                    .setView(promptView)
                    .setCancelable(false)
                    .create();

            // Button listeners are attached once the dialog is shown. They replace the default
            // click handling, so each handler dismisses the dialog itself.
            dialog.setOnShowListener(dialog1 -> {
                Button okBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                okBtn.setOnClickListener(view -> {
                    dialog.dismiss();
                    showProgressDialog(getActivity().getResources().getString(R.string.com_facebook_loading));

                    // LoginManager maps the product id to the stored subscription id, which is
                    // what the delete request takes.
                    RequestV2DeleteSubscription request = new RequestV2DeleteSubscription(LoginManager.get().subscriptionId(prodId));
                    request.setRequestType("network");
                    request.exec((carrierSubscriptionResult, message) -> {
                        if (carrierSubscriptionResult.data != null) {
                            // After a delete that returns data, the list is refetched, and the
                            // model reloads through onUpdate(-100, "") only when that refetch
                            // reports code -1.
                            LoginManager.get().requestForListOfSubscriptions((code, message1) -> {
                                if (code == -1)
                                    onUpdate(-100, "");
                            });
                        }

                        // The loading dialog closes whether or not the delete returned data.
                        dismissProgressDialog();
                    });
                });
                Button cancelBtn = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                cancelBtn.setOnClickListener(view -> dialog.dismiss());
            });

            dialog.setOnDismissListener(dialog12 -> dialog12.dismiss());

            dialog.show();
            // Colours are applied to the dialog after show(), as the other dialogs do by passing
            // the shown dialog to updateColors.
            AlertDialogContextMenu.updateColors(dialog);
        }
    }

    @Override
    public void showProgressDialog(String message) {
        if (getActivity() == null) return;

        if (!getActivity().isFinishing()) {
            // Closes any dialog already held in progressDialog first, so the field tracks only the
            // new one.
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                    .setTitle(message)
                    .setView(R.layout.progressdialog)
                    .setCancelable(false)
                    .show());
        }
    }

    /**
     * Follows the same replacement rule as showProgressDialog, but uses the purchase layout and no
     * title.
     */
    public void showPurchaseProgressDialog() {
        if (getActivity() == null) return;

        if (!getActivity().isFinishing()) {
            if (progressDialog != null)
                progressDialog.dismiss();
            progressDialog = AlertDialogContextMenu.updateColors(new AlertDialog.Builder(getActivity(), BeatApp.config().getDialogThemeId())
                    .setView(R.layout.subscription_progress_dialog)
                    .setCancelable(false)
                    .show());
        }
    }

    @Override
    public void dismissProgressDialog() {
        // When the fragment is detached this returns at once and leaves progressDialog set.
        if (getActivity() == null) return;

        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // The field is cleared even when the dialog was not showing, so later calls see no
            // dialog.
            progressDialog = null;
        }
    }
}
