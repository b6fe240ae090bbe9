/*
 * Adds a password account to the fake server and signs the visitor in through Settings' "Version"
 * row. It then signs out through the confirm dialog. The test checks that the token is gone, the
 * app is a visitor, the splash and a fresh HomeActivity have started, the old Home is finishing,
 * and the sign-out row now reads "Sign in". openSettings goes through the Profile tab and the
 * "Settings" text. signInWithPassword fills the dialog's fields, found by their hints.
 */
package no.rensavo.lib.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.SplashActivity;
import no.rensavo.lib.api.LoginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A signed-in user signs out in Settings; the app starts again from the splash, as a visitor. */
@RunWith(RobolectricTestRunner.class)
public class SignOutJobTest {
    @Test
    public void signsOutAndStartsAgainAsVisitor() throws Exception {
        // Registered with a password, so the Version dialog's sign-in can succeed.
        AppHost.server().addUser("8801711000006", "secret-6");
        AppHost host = AppHost.launch();
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        openSettings(host, home);
        // The digits are the server number without the leading 88: "88" plus "01711000006" gives
        // "8801711000006".
        signInWithPassword(host, "01711000006", "secret-6");

        host.view(R.id.prefSignOut).performClick();
        // Sign-out goes through a confirmation; only the positive button signs out.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.waitFor(SplashActivity.class, 10000);
        assertNull(LoginManager.get().getUserTokenV2());
        assertTrue(LoginManager.get().isVisitor());

        HomeActivity again = host.waitFor(HomeActivity.class, 30000);
        // The visitor Home has to be a new instance, not the signed-in one brought back.
        assertNotSame(home, again);
        assertTrue("the signed-in screens are closed", home.isFinishing());
        openSettings(host, again);
        assertEquals("Sign in", ((TextView) host.view(R.id.tvSignOutTitle)).getText().toString());
    }

    private static void openSettings(AppHost host, HomeActivity home) throws Exception {
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(3).performClick(); // Profile
        // Time for the tab change to settle before clickText looks for "Settings" on it.
        host.run(300);
        host.clickText("Settings");
        host.run(300);
    }

    /** The password sign-in's way in: the "Version" row's number and password dialog. */
    private static void signInWithPassword(AppHost host, String digits, String password) throws Exception {
        host.clickText("Version");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The fields are found by hint and text inside the dialog's decor view, not by id.
        ViewGroup root = (ViewGroup) dialog.getWindow().getDecorView();
        ((EditText) AppHost.find(root, v -> v instanceof EditText && "number".contentEquals(((EditText) v).getHint()))).append(digits);
        ((EditText) AppHost.find(root, v -> v instanceof EditText && "password".contentEquals(((EditText) v).getHint()))).setText(password);
        AppHost.find(root, v -> v instanceof Button && "Confirm".contentEquals(((Button) v).getText())).performClick();
        // The wait ends when LoginManager reports the user authenticated, not when the dialog
        // closes.
        host.runUntil("signed in", () -> LoginManager.get().isAuthenticated(), 10000);
    }
}
