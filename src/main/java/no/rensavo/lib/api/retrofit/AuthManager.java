/*
 * Issues token requests through RestAPI using grant_type form parameters and records the results
 * in LoginManager. Each public request method first checks NetworkManager.canSync; when that is
 * false it reports failure at once with code 3 and sends nothing. Otherwise a private helper
 * builds the parameter map, and the call is enqueued with one of two callbacks: the app-token
 * callback only stores TokenInfo, while the user-token callback also saves the returned user_id
 * and starts getUserProfile. Every outcome sends a "no.rensavo.LOGIN" local broadcast before the
 * optional listener is told.
 */
package no.rensavo.lib.api.retrofit;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.NetworkManager;
import no.rensavo.lib.api.v2.RequestV2User;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.events.LoginEvent;
import no.rensavo.lib.model.TokenInfo;
import no.rensavo.lib.model.User;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Starts token requests and reports each outcome twice: as a "no.rensavo.LOGIN" local broadcast
 * carrying a LoginEvent, and through the optional listener. Login type 5 marks app-token requests
 * and 6 marks user-token requests.
 */
public class AuthManager {

    /**
     * Asks for an app token with the client credentials body. When canSync is false nothing is
     * sent: event (5, 3) is broadcast and the listener gets (false, -1) before this method
     * returns.
     */
    public static void requestAppToken(AuthListener updateListener){
        if (NetworkManager.get().canSync()) {
            RestAPI.get().api().requestToken(getAppTokenBody())
                    .enqueue(getCallbackAppToken(updateListener));
        } else {
            onFailureApp(updateListener);
        }
    }

    /**
     * Sends the msisdn parameter set, which has no grant_type and carries the app bearer token as
     * a parameter, so it depends on an app token already held by LoginManager; the reply is
     * handled as a master-user token.
     */
    public static void requestCodeBasedOnMsisdn(String msisdn, AuthListener updateListener) {
        if (NetworkManager.get().canSync()) {
            RestAPI.get().api().requestToken(getCodeBasedOnMsisdn(msisdn))
                    .enqueue(getCallbackUserToken(updateListener, true));
        } else {
            onFailureUser(updateListener);
        }
    }

    /**
     * Signed-msisdn login; like the other credential logins that follow, a success here also sets
     * the master user id.
     */
    public static void requestTokenV2FromSignedMsisdn(String msisdn, String signature, AuthListener updateListener) {
        if (NetworkManager.get().canSync()) {
            RestAPI.get().api().requestToken(getTokenV2FromSignedMsisdn(msisdn, signature))
                    .enqueue(getCallbackUserToken(updateListener, true));
        } else {
            onFailureUser(updateListener);
        }
    }

    /**
     * Verification-code login; its parameters also carry the app bearer token.
     */
    public static void requestTokenV2FromCodeAndMsisdn(String msisdn, String code, AuthListener updateListener) {
        if (NetworkManager.get().canSync()) {
            RestAPI.get().api().requestToken(getTokenV2FromCodeAndMsisdn(msisdn, code))
                    .enqueue(getCallbackUserToken(updateListener, true));
        } else {
            onFailureUser(updateListener);
        }
    }

    public static void requestTokenV2FromUsernameAndPassword(String username, String password, AuthListener updateListener) {
        if (NetworkManager.get().canSync()) {
            RestAPI.get().api().requestToken(getTokenV2FromUsernameAndPassword(username, password))
                    .enqueue(getCallbackUserToken(updateListener, true));
        } else {
            onFailureUser(updateListener);
        }
    }

    public static void requestTokenV2FromCoupon(String coupon, AuthListener updateListener) {
        if (NetworkManager.get().canSync()) {
            RestAPI.get().api().requestToken(getTokenV2FromCoupon(coupon))
                    .enqueue(getCallbackUserToken(updateListener, true));
        } else {
            onFailureUser(updateListener);
        }
    }

    /**
     * Switches to another profile using the current user token as access_token; isMasterUser is
     * false, so the stored master user id is left as it was.
     */
    public static void requestTokenV2ForNewProfile(String userId, AuthListener updateListener) {
        if (NetworkManager.get().canSync()) {
            RestAPI.get().api().requestToken(getTokenV2ForNewProfile(userId))
                    .enqueue(getCallbackUserToken(updateListener, false));
        } else {
            onFailureUser(updateListener);
        }
    }

    /**
     * Exchanges the stored refresh token for new tokens; the master user id is not changed.
     */
    public static void refreshToken(AuthListener updateListener) {
        if (NetworkManager.get().canSync()) {
            RestAPI.get().api().requestToken(getRefreshToken())
                    .enqueue(getCallbackUserToken(updateListener, false));
        } else {
            onFailureUser(updateListener);
        }
    }

    // helpers
    private static Callback<JSONObject> getCallbackAppToken(AuthListener updateListener) {
        // App-token callback: a successful response stores TokenInfo and broadcasts event (5, 0);
        // an unsuccessful HTTP status broadcasts (5, 7); a transport failure broadcasts (5, 5) or
        // (5, 3) depending on connectivity.
        return new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Intent intent = new Intent("no.rensavo.LOGIN");
                if (response.isSuccessful()) {
                    Logger.vToken(".v2api         ", "RequestToken.response=" + response);
                    TokenInfo tokenInfo = new TokenInfo();
                    tokenInfo.fromJson(response.body());
                    LoginManager.get().setAppTokenInfo(tokenInfo);
                    // The token is saved before the broadcast and the listener call, so both can
                    // read it from LoginManager.
                    intent.putExtra("LoginEvent", new LoginEvent(5, 0));
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
                    if (updateListener != null) updateListener.onAuth(true, response.code());
                } else {
                    intent.putExtra("LoginEvent", new LoginEvent(5, 7));
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
                    if (updateListener != null) updateListener.onAuth(false, response.code());
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Intent intent = new Intent("no.rensavo.LOGIN");
                // Connectivity is checked again at failure time: 5 when canSync still holds, 3
                // otherwise, the same code the offline path uses.
                intent.putExtra("LoginEvent",
                        NetworkManager.get().canSync()
                                ? new LoginEvent(5, 5)
                                : new LoginEvent(5, 3));
                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
                if (updateListener != null) updateListener.onAuth(false, -1);
            }

        };
    }

    /**
     * User-token callback shared by every user login path; isMasterUser decides whether the
     * returned user_id also becomes the master user id.
     */
    private static Callback<JSONObject> getCallbackUserToken(AuthListener updateListener, boolean isMasterUser) {
        return new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                Intent intent = new Intent("no.rensavo.LOGIN");
                if (response.isSuccessful()) {
                    Logger.vToken(".v2api         ", "RequestToken.response=" + response);
                    TokenInfo tokenInfo = new TokenInfo();
                    tokenInfo.fromJson(response.body().toString());
                    // save token info from the token response
                    LoginManager.get().saveV2TokenInfo(tokenInfo);
                    // user_id is read in its own try block, so if the body lacks it the error is
                    // only logged: the token stays saved, no user_id extra is added, no profile
                    // load starts, and the success event (6, 0) and listener call still follow.
                    try {
                        String userId = response.body().getString("user_id");
                        intent.putExtra("user_id", userId);
                        // save user id from the token response
                        LoginManager.get().setUserId(Integer.valueOf(userId), true);
                        LoginManager.get().setLoggedUserId(userId, true);
                        // True for all callers except requestTokenV2ForNewProfile and
                        // refreshToken.
                        if (isMasterUser) {
                            LoginManager.get().setMasterUserId(userId);
                        }
                        // The profile load starts before the LOGIN broadcast is sent; its result
                        // goes out on a separate broadcast.
                        getUserProfile(userId);
                    } catch (JSONException e) {
                        Logger.e(".v2api         ", e.getMessage());
                    }
                    intent.putExtra("LoginEvent", new LoginEvent(6, 0));
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
                    if (updateListener != null) updateListener.onAuth(true, response.code());
                } else {
                    // Only 401 maps to event (6, 2); any other unsuccessful status, e.g. 403 or
                    // 500, maps to (6, 5).
                    switch (response.code()) {
                        case 401:
                            intent.putExtra("LoginEvent", new LoginEvent(6, 2));
                            break;
                        default:
                            intent.putExtra("LoginEvent", new LoginEvent(6, 5));
                            break;
                    }
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
                    if (updateListener != null) updateListener.onAuth(false, response.code());
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Intent intent = new Intent("no.rensavo.LOGIN");
                // Same connectivity check as the app-token failure: (6, 5) when canSync still
                // holds, else (6, 3); the listener gets -1 since there is no HTTP status.
                intent.putExtra("LoginEvent",
                        NetworkManager.get().canSync()
                                ? new LoginEvent(6, 5)
                                : new LoginEvent(6, 3));
                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
                if (updateListener != null) updateListener.onAuth(false, -1);
            }
        };
    }

    private static void onFailureApp(AuthListener updateListener) {
        onFailure(updateListener, 5);
    }

    private static void onFailureUser(AuthListener updateListener) {
        onFailure(updateListener, 6);
    }

    /**
     * Offline path shared by every request method: it broadcasts (loginType, 3) and passes -1 as
     * the code because no request was made.
     */
    private static void onFailure(AuthListener updateListener, int loginType) {
        Intent intent = new Intent("no.rensavo.LOGIN");
        intent.putExtra("LoginEvent", new LoginEvent(loginType, 3));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
        if (updateListener != null) updateListener.onAuth(false, -1);
    }


    /**
     * Loads the user profile from the network, stores it in the DB and LoginManager
     * and emits it in a local broadcast.
     *
     * @param userId id of the user to load
     */
    public static void getUserProfile(String userId) {
        RequestV2User requestUserProfile = new RequestV2User(userId);
        requestUserProfile.setRequestType("network");
        requestUserProfile.exec((v2Result, apiVersion) -> {
            // A result without data stores and broadcasts nothing, so callers get no signal on
            // that path.
            if (ValidationUtils.present(v2Result.data)) {
                BeatDB.get().updateUserProfile((User) v2Result.data, -1);
                LoginManager.get().setLoggedUser((User) v2Result.data);
                // This action differs from the login events, so a receiver must register for it
                // separately to get the loaded profile.
                Intent intent = new Intent("no.neat.USER_LOG_IN");
                intent.putExtra("DataType", "RequestV2User");
                intent.putExtra("V2ApiResult", v2Result);
                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
            }
        });
    }

    /**
     * Creates the client credentials request body for the token request.
     *
     * @return Map<String, String>(parameters)
     */
    public static Map<String, String> getAppTokenBody() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("grant_type", "client_credentials");
        // Client id and secret come from the app config; every parameter builder in this class
        // adds the same pair.
        parameters.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        parameters.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());
        return parameters;
    }

    /**
     * Parameters for the msisdn code request. replace removes every '+', not only a leading one:
     * "+4712345678" becomes "4712345678" and "+47+1" becomes "471".
     */
    private static Map<String, String> getCodeBasedOnMsisdn(String msisdn) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("msisdn", msisdn.replace("+", "")); // msisdn without leading +
        parameters.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        parameters.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());
        parameters.put("Authorization", "Bearer " + LoginManager.get().getAppToken());
        return parameters;
    }


    /**
     * Parameters for the signed_msisdn grant; the signature is passed through unchanged.
     */
    private static Map<String, String> getTokenV2FromSignedMsisdn(String msisdn, String signature) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("grant_type", "signed_msisdn");
        parameters.put("msisdn", msisdn.replace("+", ""));
        parameters.put("msisdn_signature", signature);
        parameters.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        parameters.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());
        // optional : install referrer
        String referrer = LoginManager.get().getReferrer();
        // The referrer is added only when ValidationUtils.present accepts it; otherwise the key is
        // left out of the map.
        if (ValidationUtils.present(referrer)){
            parameters.put("install_referrer", referrer);
        }
        return parameters;
    }

    /**
     * Parameters for the verification_code grant; among the grant builders only this one also puts
     * the app bearer token in the map.
     */
    private static Map<String, String> getTokenV2FromCodeAndMsisdn(String msisdn, String code) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("grant_type", "verification_code");
        parameters.put("msisdn", msisdn.replace("+", ""));
        parameters.put("code", code);
        parameters.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        parameters.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());
        parameters.put("Authorization", "Bearer " + LoginManager.get().getAppToken());
        // optional : install referrer
        String referrer = LoginManager.get().getReferrer();
        if (ValidationUtils.present(referrer)){
            parameters.put("install_referrer", referrer);
        }
        return parameters;
    }

    private static Map<String, String> getTokenV2FromUsernameAndPassword(String username, String password) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("grant_type", "password");
        // '+' is stripped from the username too, so a phone-number username is sent in the same
        // form as an msisdn.
        parameters.put("username", username.replace("+", ""));
        parameters.put("password", password);
        parameters.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        parameters.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());
        // optional : install referrer
        String referrer = LoginManager.get().getReferrer();
        if (ValidationUtils.present(referrer)){
            parameters.put("install_referrer", referrer);
        }
        return parameters;
    }

    private static Map<String, String> getTokenV2FromCoupon(String coupon) {
        Map<String, String> parameters = new HashMap<>();
        // The coupon text goes under the "code" key, the same key the verification_code grant
        // uses.
        parameters.put("grant_type", "coupon");
        parameters.put("code", coupon);
        parameters.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        parameters.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());
        // optional : install referrer
        String referrer = LoginManager.get().getReferrer();
        if (ValidationUtils.present(referrer)){
            parameters.put("install_referrer", referrer);
        }
        return parameters;
    }

    private static Map<String, String> getTokenV2ForNewProfile(String userId) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("grant_type", "account_user");
        parameters.put("user_id", userId);
        // access_token is the current user token, and the target profile's id goes in user_id.
        parameters.put("access_token", LoginManager.get().getUserTokenV2());
        parameters.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        parameters.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());
        // optional : install referrer
        String referrer = LoginManager.get().getReferrer();
        if (ValidationUtils.present(referrer)){
            parameters.put("install_referrer", referrer);
        }
        return parameters;
    }

    /**
     * Refresh parameters; public, and unlike the login grants it adds no install referrer.
     */
    public static Map<String, String> getRefreshToken () {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("grant_type", "refresh_token");
        parameters.put("refresh_token", LoginManager.get().getRefreshTokenV2());
        parameters.put("client_id", BeatApp.solver().config().getApiV2XClientId());
        parameters.put("client_secret", BeatApp.solver().config().getApiV2ClientSecret());
        return parameters;
    }

}
