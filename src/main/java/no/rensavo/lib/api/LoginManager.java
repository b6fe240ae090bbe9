/*
 * Keeps the app's signed-in state. Tokens, user ids, the referrer and the check-in time are stored
 * in shared preferences, while the current user, the app token and the subscription list are held
 * in memory. Each login method registers a one-shot local-broadcast receiver and then asks
 * AuthManager for a token. That receiver turns the token result into a type-2 LoginEvent, which
 * goes to registered listeners and is also rebroadcast. Logout and profile switching stop
 * requests, progress and playback through components injected by the setters, so those setters
 * must run before these calls. Subscriptions are fetched from the backend, persisted as JSON and
 * reloaded lazily by hasSubscription.
 */
package no.rensavo.lib.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import no.rensavo.apps.android.R;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.api.retrofit.AuthManager;
import no.rensavo.lib.api.retrofit.RestAPI;
import no.rensavo.lib.api.v2.RequestV2ListSubscriptions;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.BeatDB;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.data.UserPrefs;
import no.rensavo.lib.events.LoginEvent;
import no.rensavo.lib.interfaces.LoginListener;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.model.Subscription;
import no.rensavo.lib.model.TokenInfo;
import no.rensavo.lib.model.User;
import no.rensavo.lib.playback.PlaybackController;
import no.rensavo.lib.playback.ProgressesManager;
import no.rensavo.lib.playback.RewardsManager;
import no.rensavo.lib.utils.GAHelper;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.ValidationUtils;

/**
 * Process-wide singleton reached only through get(), since the constructor is private.
 */
public class LoginManager {

    /**
     * Logout behaviour codes, sent unchanged as the "no.rensavo.LOGOUT_TYPE" extra of the logout
     * broadcast.
     */
    public static final int LOGOUT_DEFAULT = 0;
    public static final int LOGOUT_TO_SPLASH = 1;
    public static final int LOGOUT_WITH_COUPON = 2;
    public static final int LOGOUT_DEFAULT_AND_SELECT_LOGIN = 3;

    /**
     * Name of the private preferences file that holds tokens, ids, the referrer and the check-in
     * time; logout clears this whole file, while the subscription list lives in the default
     * preferences instead.
     */
    private static final String AUTH_INFO = "AuthInfo";

    // Shared preferences keys
    @Deprecated
    private static final String USER_ID = "userid";
    /**
     * Stored as a string; getLoggedUserId seeds it from the deprecated integer id under USER_ID
     * whenever it reads back empty.
     */
    private static final String LOGGED_USER_ID = "logged_user_id";
    private static final String MASTER_USER_ID = "master_user_id";
    private static final String PREF_KEY_REFERRER = "prefReferrer";
    private static final String PREF_KEY_REFERRER_COMPLETE = "prefReferrerCpmplete";

    private static final String FACEBOOK_TOKEN = "facebook_token";
    private static final String USER_TOKEN_V2 = "usertoken_v2";
    /**
     * Wall-clock milliseconds at the moment the user token was saved on this device.
     */
    private static final String USER_TOKEN_V2_REFRESH_TIME = "usertoken_v2_refresh_time";
    /**
     * Token lifetime as received in TokenInfo.expiresIn, in seconds; isCurrentUserTokenValid
     * multiplies it by 1000.
     */
    private static final String USER_TOKEN_V2_LIFE_TIME = "usertoken_v2_life_time";
    private static final String REFRESH_TOKEN_V2 = "refreshtoken_v2";
    /**
     * Volatile so that the double-checked locking in get() publishes a fully constructed instance
     * to other threads.
     */
    private static volatile LoginManager loginManager;

    /**
     * Held in memory only; it is never written to preferences and is cleared after a successful
     * user-token login.
     */
    private TokenInfo    appToken;
    private User         loggedUser;
    /**
     * Null until first use; it may hold a local placeholder from rememberSubscriptionWasSent until
     * a backend list replaces it.
     */
    private List<Subscription> currentSubscriptions;

    /**
     * Collaborators injected through the setters below; they stay null until set, and logout,
     * switchProfile, validateLoggedUser, checkForSubscription and requestForListOfSubscriptions
     * dereference them without checks.
     */
    private BeatDB           beatDB;
    private DataProvider                dataProvider;
    private RestAPI                     restAPI;
    private ProgressesManager           progressesManager;
    private RewardsManager              rewardsManager;
    private PlaybackController          playbackController;
    private OfflineManager              offlineManager;
    private NetworkManager              networkManager;

    /**
     * One-shot receiver registered by validateLoggedUser on DATA_ARRIVED; it unregisters on the
     * first broadcast of any data type, so a broadcast that is not a user ends the wait without
     * setting the user.
     */
    public BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
            final
            String dataType = intent.getStringExtra("DataType");
            if ("RequestV2User".equals(dataType)) {
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                // The profile is accepted only when its id matches the stored logged user id, so a
                // late reply for a previous user is dropped.
                if (result.data != null && getLoggedUserId().equals(((User) result.data).id)) {
                    setLoggedUser((User) result.data);
                }
            }
        }
    };

    /**
     * Registered by loginV2Pass, loginV2Coupon and loginApp; it turns a token result event (type 6
     * for a user token, type 5 for an app token) into a type-2 event with the same code, where 0
     * is success, 2 bad credentials, 3 a network error, 11 the user limit, and any other code
     * becomes 1.
     */
    public BroadcastReceiver appTokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first makes this one-shot. It also keeps the receiver from handling
            // the events it rebroadcasts on the same "no.rensavo.LOGIN" action through
            // fireLoginEvent.
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(appTokenReceiver);
            LoginEvent event = intent.getParcelableExtra("LoginEvent");

            // user token request result
            if (event.getType() == 6) {
                switch (event.getExtra()) {
                    case 0:
                        GAHelper.sendLogin("login success");
                        fireLoginEvent(new LoginEvent.UserToken(2, 0));
                        // Once a user token exists, the in-memory app token is dropped, so
                        // getAppToken returns null from here on.
                        setAppTokenInfo(null);
                        break;

                    case 2:
                        Logger.i(".login_manager ", "login: Invalid username and password combination");
                        GAHelper.sendLogin("login failed");
                        fireLoginEvent(new LoginEvent.UserToken(2, 2));
                        break;

                    case 3:
                        Logger.i(".login_manager ", "login: Network error");
                        fireLoginEvent(new LoginEvent.UserToken(2, 3));
                        break;

                    case 11:
                        Logger.i(".login_manager ", "login: Maximum of users");
                        // Only the user-limit case forwards the event's details to listeners.
                        fireLoginEvent(new LoginEvent.UserToken(2, 11, event.getDetails()));
                        break;
                    default:
                        Logger.i(".login_manager ", "login: Error trying to log in");
                        fireLoginEvent(new LoginEvent.UserToken(2, 1));
                }
            // app token request result
            } else if (event.getType() == 5) {
                switch (event.getExtra()) {
                    case 0:
                        // A successful app-token result wipes locally stored user data before
                        // success is announced.
                        beatDB.clearUserData();
                        GAHelper.sendLogin("login success");
                        fireLoginEvent(new LoginEvent.AppToken(2, 0));
                        break;

                    case 2:
                        Logger.i(".login_manager ", "login: Invalid username and password combination");
                        GAHelper.sendLogin("login failed");
                        fireLoginEvent(new LoginEvent.AppToken(2, 2));
                        break;

                    case 3:
                        Logger.i(".login_manager ", "login: Network error");
                        fireLoginEvent(new LoginEvent.AppToken(2, 3));
                        break;

                    case 11:
                        Logger.i(".login_manager ", "login: Maximum of users");
                        fireLoginEvent(new LoginEvent.AppToken(2, 11, event.getDetails()));
                        break;
                    default:
                        Logger.i(".login_manager ", "login: Error trying to log in");
                        fireLoginEvent(new LoginEvent.AppToken(2, 1));
                }
            }
        }
    };

    /**
     * Guarded by the LoginManager class lock; because it is a set, a listener registered twice is
     * held only once.
     */
    private final HashSet<LoginListener> loginListeners = new HashSet<>();

    public void setBeatDB(BeatDB db) {
        beatDB = db;
    }

    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setRestAPI(RestAPI restAPI) {
        this.restAPI = restAPI;
    }

    public void setProgressesManager(ProgressesManager progressesManager) {
        this.progressesManager = progressesManager;
    }

    public void setRewardsManager(RewardsManager rewardsManager) {
        this.rewardsManager = rewardsManager;
    }

    public void setPlaybackController(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    public void setOfflineManager(OfflineManager offlineManager) {
        this.offlineManager = offlineManager;
    }

    public void setNetworkManager(NetworkManager networkManager) {
        this.networkManager = networkManager;
    }

    private LoginManager() {
    }

    /**
     * Double-checked locking: the local copy avoids a second volatile read on the fast path, and
     * the null check is repeated under the lock so that two racing threads create only one
     * instance.
     */
    public static LoginManager get() {
        LoginManager result = loginManager;
        if (result == null) {
            synchronized (LoginManager.class) {
                result = loginManager;
                if (result == null) {
                    loginManager = result = new LoginManager();
                }
            }
        }
        return result;
    }

    public boolean isAuthenticated(){
        // Requires both a stored user token and a stored logged user id; token expiry is not
        // checked here, which is what isCurrentUserTokenValid does.
        return ValidationUtils.present(getUserTokenV2()) && ValidationUtils.present(getLoggedUserId());
    }

    public boolean isVisitor() {
        // Outside visitor mode nobody counts as a visitor, even without a token.
        if (BeatApp.solver().visitorModeEnabled())
            return !isAuthenticated();
        else
            return false;
    }

    public boolean checkLoggedUser() {
        return checkLoggedUser(false);
    }

    /**
     * Checks if user is logged in and has subscription
     * @param checkForSubscription if true, not only checks for user login, but also checks for active subscription
     * @return if user is logged in
     */
    public boolean checkLoggedUser(boolean checkForSubscription){
        // Visitors always fail this check; on the gp and vibe flavors the subscription screen is
        // also opened.
        if (isVisitor()) {
            if (BeatApp.config().checkFlavor("gp", "vibe"))
                openSubsActivity();
            return false;
        } else {
            // A subscription is demanded only when the caller asks for one; without one, a fresh
            // list is requested in the background and the check fails for now, so a later call can
            // pass once the list arrives.
            if (!hasSubscription() && checkForSubscription) {
                requestForListOfSubscriptions(null);
                return false;
            }
        }
        return true;
    }

    public boolean checkForSubscription() {
        return checkForSubscription(null);
    }

    public boolean checkForSubscription(AppCompatActivity activity) {
        // When the solver does not require a subscription before playback, every call passes
        // without any side effect.
        if (!BeatApp.solver().checkForSubscriptionBeforePlay())
            return true;

        // The activity is used only as a flag: with one, a visitor is sent to the sign-in screen;
        // without one, visitors fall through to the flavor rules below.
        if (isVisitor() && activity != null) {
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(new Intent ("no.rensavo.OPEN_SIGN_IN_SCREEN"));
            return false;
        } else {
            // On these flavors a visitor gets the options view, a subscriber passes while the list
            // refreshes in the background, and anyone else is sent to the subscription screen.
            if(BeatApp.config().checkFlavor("vibe", "gp", "splash")) {
                if (isVisitor()) {
                    dataProvider.displayOptions();
                    return false;
                }

                if (hasSubscription()) {
                    requestForListOfSubscriptions(null);
                    return true;
                } else {
                    openSubsActivity();
                    return false;
                }
            } else {
                // Other flavors let visitors through; a logged-in user with no known subscription
                // fails while the list is requested.
                if(isVisitor())
                    return true;
                if (hasSubscription())
                    return true;
                else {
                    requestForListOfSubscriptions(null);
                    return false;
                }
            }
        }
    }

    public String getUserTokenV2() {
        return BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).getString(USER_TOKEN_V2, null);
    }

    public String getUserTokenV2Protected() {
        String token = BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).getString(USER_TOKEN_V2, null);
        // Returns only the first seven characters of the stored token instead of the full value.
        return (token != null) ? token.substring(0, 7) : null;
    }

    public String getRefreshTokenV2() {
        return BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).getString(REFRESH_TOKEN_V2, null);
    }

    /** @deprecated use getLoggedUserId() **/
    @Deprecated
    public int getUserId() {
        // The value -777 marks that no integer id was ever stored.
        return BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).getInt(USER_ID, -777);
    }

    /** @deprecated should be done by setLoggedUser **/
    @Deprecated
    public void setUserId(int userId, boolean absolute) {
        int current = getUserId();
        // User data, offline tracks and offline episodes are wiped only when an absolute change
        // replaces a known id with a different one; writing the same id, or a first id over -777,
        // keeps them.
        if (absolute && current != -777 && current != userId) {
            beatDB.clearUserData();
            dataProvider.deleteOfflineTracks();
            dataProvider.deleteOfflineEpisodes();
        }
        BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).edit().putInt(USER_ID, userId).apply();
    }

    public void setLoggedUser(User user) {
        // A null argument clears the cached user, but a user whose id is null is ignored and the
        // previous value stays.
        if (user == null)
            loggedUser = null;
        else if (user.id != null)
            loggedUser = user;
    }

    public User getLoggedUser() {
        if (loggedUser != null) {
            // The cached user is returned only while its id matches the stored id; after an id
            // change the user is reloaded through validateLoggedUser.
            if (!getLoggedUserId().equals("") && getLoggedUserId().equals(loggedUser.id))
                return loggedUser;
            else
                return validateLoggedUser();
        } else
            return validateLoggedUser();
    }

    public User validateLoggedUser() {
        String id = getLoggedUserId();
        if (!ValidationUtils.present(id))
            return null;
        // Looks the user up in the local database first; a miss leaves loggedUser null.
        setLoggedUser(beatDB.getUser(id));
        if (loggedUser == null) {
            // The profile is fetched from the server only when a token is held; the reply reaches
            // dataReceiver, and until then this method returns null, so callers must cope with
            // null on a first call.
            if (isAuthenticated()) {
                LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
                AuthManager.getUserProfile(id);
            }
            return null;
        } else
            return loggedUser;
    }

    public String getLoggedUserId() {
        SharedPreferences prefs = BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE);
        String id = prefs.getString(LOGGED_USER_ID, "");
        // An empty value means the string key was never written, so it is seeded from the
        // deprecated integer id: a stored 42 becomes "42", and with no integer id it becomes
        // "-777". Later reads skip this step unless an empty id is stored again.
        if ("".equals(id)) {
            // in case we need to migrate old user id
            id = String.valueOf(getUserId());
            prefs.edit().putString(LOGGED_USER_ID, id).apply();
        }
        return id;
    }

    public void setLoggedUserId(String id, boolean absolute) {
        String current = getLoggedUserId();
        // Applies the same wipe rule as setUserId to the string id: stored data is cleared only on
        // an absolute change from a present id to a different one.
        if (absolute && ValidationUtils.present(current) && !current.equals(id)) {
            beatDB.clearUserData();
            dataProvider.deleteOfflineTracks();
            dataProvider.deleteOfflineEpisodes();
        }
        BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).edit().putString(LOGGED_USER_ID, id).apply();
        // Refreshes the cached user for the new id, which may register dataReceiver and start a
        // profile request.
        validateLoggedUser();
    }

    public String getMasterUserId() {
        String masterUserId = BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).getString(MASTER_USER_ID, "");
        // An empty value falls back to the deprecated integer id and persists it, the same way
        // getLoggedUserId migrates.
        if (masterUserId.equals("")) {
            masterUserId = String.valueOf(getUserId());
            setMasterUserId(masterUserId);
        }
        return masterUserId;
    }

    public void setMasterUserId(String masterUserId) {
        BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).edit().putString(MASTER_USER_ID, masterUserId).apply();
    }

    public String getReferrer() { return BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).getString(PREF_KEY_REFERRER, ""); }

    /**
     * A null referrer is stored as an empty string, which matches the default returned by
     * getReferrer.
     */
    public void setReferrer(String referrer) { BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).edit().putString(PREF_KEY_REFERRER, referrer==null?"":referrer).apply(); }

    /**
     * saveV2TokenInfo sets this to true on every token save.
     */
    public boolean getReferrerComplete() {  return BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).getBoolean(PREF_KEY_REFERRER_COMPLETE, false); }

    public void setReferrerComplete(boolean referrerComplete) { BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).edit().putBoolean(PREF_KEY_REFERRER_COMPLETE, referrerComplete).apply(); }

    /**
     * Direct listeners are notified first, synchronously under the class lock, and then the same
     * event is broadcast on the LOGIN action for local receivers.
     */
    private void fireLoginEvent(LoginEvent event) {
        synchronized (LoginManager.class) {
            for(LoginListener listener: loginListeners)
                listener.onLoginEvent(event);
        }
        Intent intent = new Intent("no.rensavo.LOGIN");
        intent.putExtra("LoginEvent", event);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    public void fireConfigChange() {
        // This reuses the login channel with a type-6, code-0 event; an appTokenReceiver still
        // registered on the LOGIN action reads it the same way as a successful user-token result.
        LoginEvent event = new LoginEvent(6, 0);
        synchronized (LoginManager.class) {
            for(LoginListener listener: loginListeners)
                listener.onLoginEvent(event);
        }
        Intent intent = new Intent("no.rensavo.LOGIN");
        intent.putExtra("LoginEvent", event);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
    }

    public boolean registerLoginListener(LoginListener listener) {
        synchronized (LoginManager.class) {
            // Returns false when the listener is already registered.
            return loginListeners.add(listener);
        }
    }

    public void unregisterLoginListener(LoginListener listener) {
        synchronized (LoginManager.class) {
            // Removes entries by equals through the iterator; a listener that was never registered
            // is a no-op.
            for(Iterator<LoginListener> i = loginListeners.iterator(); i.hasNext(); )
                if (listener.equals(i.next()))
                    i.remove();
        }
    }

    public void loginV2Pass(String userName, String password) {
        Logger.i(".login_manager ", "authenticated with 'userName' (" + userName + ")");
        // The type-1 start event is fired before appTokenReceiver is registered, so that receiver
        // does not consume it.
        fireLoginEvent(new LoginEvent(1, 0));
        // The receiver is registered before the token request is made, so the result broadcast
        // finds it already listening.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(appTokenReceiver, new IntentFilter("no.rensavo.LOGIN"));
        AuthManager.requestTokenV2FromUsernameAndPassword(userName, password, null);
    }

    public void loginV2Coupon(String coupon, UpdateListener listener) {
        Logger.i(".login_manager ", "authenticated with 'coupon' (" + coupon + ")");
        fireLoginEvent(new LoginEvent(1, 0));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(appTokenReceiver, new IntentFilter("no.rensavo.LOGIN"));
        // Codes passed to the listener: 0 with the coupon on success, -401 with the coupon for
        // HTTP 401, -403 with an empty string for 403, and -1 with the coupon for any other
        // failure.
        AuthManager.requestTokenV2FromCoupon(coupon, (success, errorCode) -> {
            if (success) {
                if (listener != null) listener.onUpdate(0, coupon);
            } else if (listener != null) {
                if (errorCode == 401)
                    listener.onUpdate(-401, coupon);
                else if (errorCode == 403) {
                    listener.onUpdate(-403, "");
                } else {
                    listener.onUpdate(-1, coupon);
                }
            }
        });
    }

    public void loginApp() {
        Logger.i(".login_manager ", "set up with account 'Guest'");
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(appTokenReceiver, new IntentFilter("no.rensavo.LOGIN"));
        // Unlike the two user logins, this app-token flow fires no start event.
        AuthManager.requestAppToken(null);
    }

    public void setLastCheckin(Date lastCheckin) {
        BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).edit().putLong("checkinLong", lastCheckin.getTime()).apply();
    }

    public Date getLastCheckin() {
        SharedPreferences prefs = BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE);
        // With no stored check-in, the default -1 gives a Date one millisecond before the epoch
        // rather than null.
        return new Date(prefs.getLong("checkinLong", -1));
    }

    public interface SwitchProfileListener {
        void onProfileSwitch();
    }

    /**
     * Stops the current user's session state the same way logout does but keeps preferences,
     * database profiles and subscriptions. The listener is called only on success and must be
     * non-null in that case; a failure is silent.
     */
    public void switchProfile(String profileId, SwitchProfileListener listener) {
        // stop restApi if it is doing anything
        restAPI.clearAllRequests();

        // stop progress run
        progressesManager.stopProgress();

        // clear local data from previous user
        progressesManager.clearProgresses();
        // The coin count is reset to zero so the next profile does not inherit it.
        rewardsManager.setCoin(0);
        // stop current playback
        playbackController.stop();

        AuthManager.requestTokenV2ForNewProfile(profileId, (success, errorCode) -> {
            if (success) {
                listener.onProfileSwitch();
            }
        });
    }

    /**
     * @param logoutType - defined type of logout behaviour
     */
    public void logout(int logoutType){
        // The reason is built from the type name; for example, LOGOUT_TO_SPLASH gives "Logout by:
        // LOGOUT_TO_SPLASH".
        logout(logoutType, "Logout by: " + getLogoutString(logoutType));
    }


    /**
     * @param logoutType - defined type of logout behaviour
     * @param reason     - description why logout has happened
     */
    public void logout(int logoutType, String reason) {
        logout(logoutType, reason, null);
    }

    /**
     * @param logoutType - defined type of logout behaviour
     * @param reason     - description why logout has happened
     * @param msisdn     - MSISDN to pass along with the logout broadcast
     */
    public void logout(int logoutType, String reason, String msisdn) {
        Logger.i(".login_manager ", "Logout by: " + getLogoutString(logoutType) + ", reason " + reason);

        // stop restApi if it is doing anything
        restAPI.clearAllRequests();

        // stop progress run
        progressesManager.stopProgress();

        // clear local data from previous user
        progressesManager.clearProgresses();
        rewardsManager.setCoin(0);

        // stop current playback
        playbackController.stop();
        // Every profile is removed from the database and the cached user is dropped before the
        // preferences are reset.
        beatDB.deleteAllUsersProfiles();
        loggedUser = null;
        // The list is emptied and persisted as an empty JSON list, so neither memory nor the
        // default preferences keep the old subscriptions.
        clearUpSubscriptions();
        setSubs(currentSubscriptions);

        // backup referrer if any
        String referrer = getReferrer();

        // reset user settings to default values
        UserPrefs.setDefaultValues();

        // clear everything from memory, and then reset userId, loggedUserId and referrer
        SharedPreferences pref = BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE);
        // Both ids are read before the preferences are cleared, so they survive the reset.
        int id = getUserId();
        String uid = getLoggedUserId();
        pref.edit().clear().apply();
        // After the clear, the in-memory preferences no longer hold the integer id, so getUserId
        // inside setUserId reads -777 and the id is restored without wiping any data.
        setUserId(id, true);
        // Inside this call getLoggedUserId sees an empty key and re-seeds it from the integer id
        // just restored; data is wiped only if that seeded value is present and differs from the
        // saved uid.
        setLoggedUserId(uid, true);
        setReferrer(referrer);

        // Offline work is stopped only after the ids and the referrer have been restored.
        offlineManager.stop();

        GAHelper.sendLogout();
        // The logout broadcast uses the "no.neat.LOGOUT" action rather than a no.rensavo one, so
        // receivers must listen on that exact string.
        Intent intent = new Intent ("no.neat.LOGOUT");
        if(msisdn != null)
            intent.putExtra("msisdn",msisdn);
        intent.putExtra("no.rensavo.LOGOUT_TYPE", logoutType);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
        // A type-3 event tells listeners and LOGIN receivers that logout has finished; it is sent
        // after the logout broadcast.
        fireLoginEvent(new LoginEvent(3, 0));
    }

    private String getLogoutString(int logoutType){
        switch (logoutType){
            case LOGOUT_DEFAULT:
                return "LOGOUT_DEFAULT";
            case LOGOUT_TO_SPLASH:
                return "LOGOUT_TO_SPLASH";
            case LOGOUT_WITH_COUPON:
                return "LOGOUT_WITH_COUPON";
            case LOGOUT_DEFAULT_AND_SELECT_LOGIN:
                return "LOGOUT_DEFAULT_AND_SELECT_LOGIN";
            default:
                // Unknown types are logged with their number rather than rejected, and logout
                // still runs.
                return "Unknown state " + logoutType;
        }
    }

    public boolean isCurrentUserTokenValid() {
        final String threadName = "isCurrentUserTokenValid Thread " + Thread.currentThread().getName();
        Logger.i(".login_manager ", threadName);
        // Without a stored user token the result is false whatever the timing values hold.
        if (ValidationUtils.present(getUserTokenV2())) {

            SharedPreferences prefs = BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE);
            long userTokenLifeTime = prefs.getLong(USER_TOKEN_V2_LIFE_TIME, -1);
            long refreshTime = prefs.getLong(USER_TOKEN_V2_REFRESH_TIME, -1);
            boolean isValidToken = false;
            if (userTokenLifeTime != -1 && refreshTime != -1) {
                userTokenLifeTime *= 1000; //convert in mills
                // Lifetime in seconds is compared in milliseconds: a token saved at 1,000,000 ms
                // with a 3600 s lifetime gives 1,000,000 + 3,600,000 = 4,600,000, so it is valid
                // until the clock passes that value.
                isValidToken = refreshTime + userTokenLifeTime > System.currentTimeMillis();
                Logger.i(".login_manager ", threadName + (isValidToken ? " valid: " : " invalid: ") + " refresh time = " + refreshTime + ", life time " + userTokenLifeTime + ", current time " + System.currentTimeMillis());
            } else
                Logger.i(".login_manager ", threadName + ", invalid " + (userTokenLifeTime == -1 ? " life time is -1" : "")
                        + " " + (refreshTime == -1 ? " refreshTime time is -1" : ""));
            // A missing refresh time or lifetime (read as -1) counts as invalid, even when a token
            // is stored.
            return isValidToken;
        }
        Logger.i(".login_manager ", threadName + " no current user token");
        return false;
    }

    public boolean saveV2TokenInfo(final TokenInfo newInfo) {
        Log.i(".login_manager ", "Saving tokens.");
        Context context = BeatApp.getAppContext();
        SharedPreferences.Editor editor = context.getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).edit();
        editor.putString(USER_TOKEN_V2, newInfo.token);
        // The lifetime is counted from the moment of saving on this device.
        editor.putLong(USER_TOKEN_V2_REFRESH_TIME, System.currentTimeMillis());
        editor.putLong(USER_TOKEN_V2_LIFE_TIME, newInfo.expiresIn);
        // commit writes synchronously, so the token is on disk when this method returns; the
        // returned result covers this write only, not the refresh-token write.
        boolean success = editor.commit();
        // A missing refresh token leaves any previously stored refresh token in place.
        if (ValidationUtils.present(newInfo.refreshToken)) {
            saveV2RefreshTokenInfo(newInfo);
        }
        setReferrerComplete(true);

        return success;
    }

    public boolean saveV2RefreshTokenInfo(final TokenInfo newInfo) {
        Log.i(".login_manager ", "Saving tokens.");
        Context context = BeatApp.getAppContext();
        // Returns false without writing anything when no refresh token is present.
        if (ValidationUtils.present(newInfo.refreshToken)) {
            SharedPreferences.Editor editor = context.getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).edit();
            editor.putString(REFRESH_TOKEN_V2, newInfo.refreshToken);
            return editor.commit();
        }
        return false;
    }

    public String getFacebookUserToken() {
        SharedPreferences pref = BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE);
        return pref.getString(FACEBOOK_TOKEN, null);
    }

    public void saveFacebookToken(String token) {
        BeatApp.getAppContext().getSharedPreferences(AUTH_INFO, Context.MODE_PRIVATE).edit().putString(FACEBOOK_TOKEN, token).apply();
    }

    /**
     * Sets application token info field
     */
    public void setAppTokenInfo(TokenInfo t) {
        appToken = t;
    }

    public String getAppToken() {
        // Returns null when no app token is held, including after a successful user login.
        return (appToken != null) ? appToken.token : null;
    }

    public void requestForListOfSubscriptions(final UpdateListener listener) {
        RequestV2ListSubscriptions requestV2ListSubscriptions = new RequestV2ListSubscriptions();
        requestV2ListSubscriptions.exec((result, er) -> {
            // The update time is stamped on every reply, successful or not, which restarts the
            // 30-day interval that isSubscriptionUpdateTimeExpired checks.
            PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext()).edit().putLong(KEY_SUBSCRIPTIONS_UPDATE_TIME, System.currentTimeMillis()).apply();
            // The in-memory and persisted lists are replaced only on an error-free reply that
            // carries data and only when the network manager allows syncing; otherwise the old
            // list stays.
            if (result.errorRetrofit == null && result.data != null && networkManager.canSync())
                setSubs(currentSubscriptions = (List<Subscription>) result.data);
            // The slide menu is told to rebuild after every reply, whatever its outcome.
            LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(new Intent("no.rensavo.INIT_SLIDE_MENU"));
            if (listener != null)
                listener.onUpdate(currentSubscriptions == null || currentSubscriptions.size() == 0 ? -1 : 0, "");
        });
    }

    /**
     * Sets up a local list of subscriptions holding the sent product,
     * until the actual subscription list is received from the backend
     * @param productId
     */
    public void rememberSubscriptionWasSent(String productId){
        // The placeholder is held in memory only and is not persisted; it stays until
        // requestForListOfSubscriptions stores a backend list or logout clears it.
        currentSubscriptions = new ArrayList<>(1);
        Subscription s = new Subscription();
        s.id = "locally created subscription";
        s.productId = productId;
        currentSubscriptions.add(s);
    }

    public void clearUpSubscriptions(){
        currentSubscriptions = new ArrayList<>(0);
    }

    public boolean hasSubscription(){

        // The djf flavor always counts as subscribed, whatever list is held.
        if(BeatApp.config().checkFlavor("djf")) {
            return true;
        }

        if(ValidationUtils.present(currentSubscriptions)) {
            return true;
        }

        // Falls back to the persisted list and caches whatever it loads, so an empty result is
        // read again on the next call.
        currentSubscriptions = getSubs();
        return ValidationUtils.present(currentSubscriptions);
    }

    public String subscriptionId(String productId){
        if(hasSubscription()){
            for (int i = 0; i < currentSubscriptions.size(); i++)
                if (productId.equals(currentSubscriptions.get(i).productId))
                    return currentSubscriptions.get(i).id;
            // With no matching product, the first subscription's id is returned; with no
            // subscription the result is an empty string.
            return currentSubscriptions.get(0).id;
        }
        return "";
    }

    public String subscriptionProductCaption() {
        if (hasSubscription()) {
            // The two resource arrays are parallel, so caption i belongs to product id i; only the
            // first subscription is looked up, and an unknown product gives an empty string.
            String[] caption = BeatApp.getAppContext().getResources().getStringArray(R.array.subscription_captions);
            String[] prodId = BeatApp.getAppContext().getResources().getStringArray(R.array.subscription_product_ids);

            String productId = currentSubscriptions.get(0).productId;

            for (int i = 0; i < prodId.length; i++)
                if(prodId[i].equals(productId))
                    return caption[i];
        }
        return "";
    }

    /**
     * Thirty days expressed in seconds, which is 2,592,000.
     */
    private static final long SUBSCRIPTION_UPDATE_INTERVAL = 30 * 24 * 60 * 60;// subscriptions update interval in sec

    public boolean isSubscriptionUpdateTimeExpired() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext());
        long updateTime = pref.getLong(KEY_SUBSCRIPTIONS_UPDATE_TIME, 0);
        // Zero means the list was never fetched, and that case counts as not expired.
        if (updateTime == 0) return false;
        // Compared in whole seconds: at now = 3,000,000,000 ms the cutoff is 3,000,000 − 2,592,000
        // = 408,000, and a stamp of 400,000,000 ms (400,000 s) falls below it, so the interval has
        // expired.
        return ((System.currentTimeMillis() / 1000) - SUBSCRIPTION_UPDATE_INTERVAL) > updateTime / 1000;
    }

    /**
     * Stored in the default preferences rather than AuthInfo, so logout's clear of AuthInfo does
     * not reach it; logout empties it through setSubs instead.
     */
    private static final String KEY_SUBSCRIPTIONS_LIST = "subscriptions_list";
    private static final String KEY_SUBSCRIPTIONS_UPDATE_TIME = "subscriptions_update_time";

    public static ArrayList<Subscription> getSubs() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext());
        Gson gson = new Gson();
        String json = pref.getString(KEY_SUBSCRIPTIONS_LIST, null);
        ArrayList<Subscription> subscriptionsList = new ArrayList<>();
        // Gson writes "null" for a null list, so a null list saved by setSubs reads back as an
        // empty list, never as null.
        if (json != null && !json.equals("") && !json.equals("null")) {
            subscriptionsList.addAll(gson.fromJson(json, new TypeToken<ArrayList<Subscription>>() {
            }.getType()));
        }
        return subscriptionsList;
    }

    public static void setSubs(List<Subscription> subscriptionList) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BeatApp.getAppContext());
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();
        // The whole list is replaced on each call; a null argument is written as the JSON text
        // "null".
        String json = gson.toJson(subscriptionList);
        edit.putString(KEY_SUBSCRIPTIONS_LIST, json);
        edit.apply();
    }

    public void openSubsActivity() {
        // Sent as a local broadcast, so only receivers registered in this process open the screen.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(new Intent("no.rensavo.OPEN_SUBSCRIPTIONS_SCREEN"));
    }
}
