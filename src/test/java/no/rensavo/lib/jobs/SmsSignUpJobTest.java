/*
 * Two sign-up flows for a visitor, both starting from Settings' "Sign in" row. A new number gets
 * the code the fake server last sent to it and ends signed in to a new account. A registered
 * number first enters a wrong code, gets a fresh empty code dialog while still a visitor, then
 * enters the right code and is signed in to the existing account id. Each test calls
 * startAtSettings, then enterNumber, then enterCode.
 */
package no.rensavo.lib.jobs;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.api.LoginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * A visitor creates an account from Settings' "Sign in" row with a phone number and the code sent by SMS
 * (LoginManagerDialogHelper -> POST users -> POST codes -> verification_code token).
 */
@RunWith(RobolectricTestRunner.class)
public class SmsSignUpJobTest {
    @Test
    public void visitorCreatesAccountWithSmsCode() throws Exception {
        AppHost host = startAtSettings();
        Dialog codeDialog = enterNumber(host, "01711000001");
        // The server keys SMS codes by the full number, "88" followed by the typed digits.
        enterCode(host, codeDialog, AppHost.server().lastSmsCode("8801711000001"));
        // The code dialog closing marks the end of verification.
        host.runUntil("the code dialog to close", () -> !codeDialog.isShowing(), 10000);

        // The account id comes from the server's side, so it can be checked against LoginManager's
        // logged user.
        String userId = AppHost.server().userId("8801711000001");
        assertNotNull("the server has the new account", userId);
        assertTrue(LoginManager.get().isAuthenticated());
        assertFalse(LoginManager.get().isVisitor());
        assertEquals(userId, LoginManager.get().getLoggedUserId());
    }

    /** A registered number (POST users answers 409) still gets a code; a wrong code opens a fresh code dialog. */
    @Test
    public void registeredNumberWithWrongCodeThenRightCode() throws Exception {
        // Registered without a password; addUser returns the id that the sign-in must end on.
        String userId = AppHost.server().addUser("8801711000002", null);
        AppHost host = startAtSettings();
        Dialog codeDialog = enterNumber(host, "01711000002");
        String code = AppHost.server().lastSmsCode("8801711000002");

        // Appending a digit makes a string that can't equal the code, so this attempt always
        // fails.
        enterCode(host, codeDialog, code + "9");
        // The wait is for a new dialog that is showing, not the old one being closed.
        host.runUntil("a fresh code dialog", () -> ShadowDialog.getLatestDialog() != codeDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertFalse(codeDialog.isShowing());
        assertTrue(LoginManager.get().isVisitor());
        Dialog again = ShadowDialog.getLatestDialog();
        // The fresh dialog's code field starts empty.
        assertEquals("", ((EditText) again.findViewById(R.id.etOtp)).getText().toString());

        enterCode(host, again, code);
        host.runUntil("signed in", () -> LoginManager.get().isAuthenticated(), 10000);
        assertEquals(userId, LoginManager.get().getLoggedUserId());
    }

    /**
     * Tab strip child 3 is Profile; each step gets 300 ms to settle before clickText looks for the
     * next text.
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

    /** Taps "Sign in", types the digits after the +88 prefix, confirms; returns the code dialog that opens. */
    private static Dialog enterNumber(AppHost host, String digits) throws Exception {
        host.clickText("Sign in");
        Dialog numberDialog = ShadowDialog.getLatestDialog();
        ((EditText) numberDialog.findViewById(R.id.etLogin)).append(digits);
        numberDialog.findViewById(R.id.confirm_button).performClick();
        // The wait ends on a different dialog that has the OTP field, not just any newer dialog.
        host.runUntil("the code dialog", () -> ShadowDialog.getLatestDialog() != numberDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.etOtp) != null, 10000);
        assertNotSame(numberDialog, ShadowDialog.getLatestDialog());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * setText replaces any earlier entry. After the click, the 100 ms run only lets the submission
     * start; callers wait on their own condition.
     */
    private static void enterCode(AppHost host, Dialog codeDialog, String code) throws Exception {
        ((EditText) codeDialog.findViewById(R.id.etOtp)).setText(code);
        codeDialog.findViewById(R.id.submit_button).performClick();
        host.run(100);
    }
}
