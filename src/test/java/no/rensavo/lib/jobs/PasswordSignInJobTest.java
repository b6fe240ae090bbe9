/*
 * Signs in with a phone number and password through the Settings "Version" dialog against the test
 * server from AppHost.server(), with one user per test so that no two tests share a number.
 * startAtSettings opens the Profile tab and then Settings. signIn fills the dialog's fields, found
 * by their hints, and taps Confirm. The tests check a correct password (authenticated as that
 * user, dialog closed), a wrong one (a login-finish event with FAILURE_INPUT_ERROR while still a
 * visitor) and a short token lifetime, where a later profile request still gets 200 with a new
 * token.
 */
package no.rensavo.lib.jobs;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.v2.RequestV2User;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.events.LoginEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign in with phone number and password from Settings' developer row ("Version"): LoginManager.loginV2Pass ->
 * password grant. Also the token refresh on a 401 that signed-in users rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordSignInJobTest {
    @Test
    public void signsInWithNumberAndPassword() throws Exception {
        // addUser takes the full number and returns the user's id; signIn gets only what follows
        // the +88 prefix, e.g. "8801711000003" minus "88" is "01711000003".
        String userId = AppHost.server().addUser("8801711000003", "secret-3");
        AppHost host = startAtSettings();
        Dialog dialog = signIn(host, "01711000003", "secret-3");

        host.runUntil("signed in", () -> LoginManager.get().isAuthenticated(), 10000);
        assertEquals(userId, LoginManager.get().getLoggedUserId());
        assertFalse(LoginManager.get().isVisitor());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        AppHost.server().addUser("8801711000004", "secret-4");
        AppHost host = startAtSettings();
        List<LoginEvent> events = new ArrayList<>();
        // The listener is registered before signIn so that the login-finish event cannot be
        // missed.
        LoginManager.get().registerLoginListener(events::add);
        signIn(host, "01711000004", "wrong");

        host.runUntil("the login result", () -> events.stream().anyMatch(e -> e.getType() == LoginEvent.TYPE_LOGIN_FINISH), 10000);
        // Only the first login-finish event is checked; other event types in the list are ignored.
        LoginEvent result = events.stream().filter(e -> e.getType() == LoginEvent.TYPE_LOGIN_FINISH).findFirst().get();
        assertEquals(LoginEvent.FAILURE_INPUT_ERROR, result.getExtra());
        assertTrue(LoginManager.get().isVisitor());
    }

    /** The server's tokens expire: on a 401 the app's authenticator gets a new one with its refresh token and retries. */
    @Test
    public void expiredTokenIsRefreshedOn401() throws Exception {
        String userId = AppHost.server().addUser("8801711000005", "secret-5");
        AppHost host = startAtSettings();
        // Set before signing in, so the token issued at sign-in is already short-lived.
        AppHost.server().setTokenLifetime(1);
        try {
            signIn(host, "01711000005", "secret-5");
            host.runUntil("signed in", () -> LoginManager.get().isAuthenticated(), 10000);
            // Kept to prove that the answer below came with a different token.
            String first = LoginManager.get().getUserTokenV2();
            host.run(3500); // past the token's lifetime and the server's grace

            AtomicReference<V2Result> answer = new AtomicReference<>();
            RequestV2User request = new RequestV2User(userId);
            request.setRequestType("network");
            request.exec((result, type) -> answer.set(result));
            host.runUntil("the profile", () -> answer.get() != null, 10000);

            // No Retrofit error and status 200 show that the 401 was handled by refresh and retry
            // instead of reaching the callback.
            assertNull(answer.get().errorRetrofit);
            assertEquals(200, answer.get().status);
            assertNotEquals(first, LoginManager.get().getUserTokenV2());
            assertEquals(userId, LoginManager.get().getLoggedUserId());
        } finally {
            // Restored in finally, even when an assertion fails, so later requests in this JVM get
            // the longer lifetime.
            AppHost.server().setTokenLifetime(300);
        }
    }

    /**
     * The Profile tab is the fourth child of the first child of the tabs view; 300 ms runs let
     * each tap's screen appear.
     */
    private static AppHost startAtSettings() throws Exception {
        AppHost host = AppHost.launch();
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(3).performClick(); // Profile
        host.run(300);
        host.clickText("Settings");
        host.run(300);
        return host;
    }

    /** Taps the "Version" row, types the digits after the +88 prefix and the password, and confirms. */
    private static Dialog signIn(AppHost host, String digits, String password) throws Exception {
        host.clickText("Version");
        // The dialog opened by the "Version" tap is the latest one Robolectric has recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) dialog.getWindow().getDecorView();
        ((EditText) AppHost.find(root, v -> v instanceof EditText && "number".contentEquals(((EditText) v).getHint()))).append(digits);
        ((EditText) AppHost.find(root, v -> v instanceof EditText && "password".contentEquals(((EditText) v).getHint()))).setText(password);
        // The number field is appended to, not replaced, which keeps any prefix the field already
        // holds.
        AppHost.find(root, v -> v instanceof Button && "Confirm".contentEquals(((Button) v).getText())).performClick();
        // 100 ms lets the click start the login; the dialog is returned so callers can check
        // whether it closed.
        host.run(100);
        return dialog;
    }
}
