package no.rensavo.lib.jobs;

import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.data.DataProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With billing on, downloading a track asks to buy it (DataProvider.displayBillingTrack -> ShowDialogAlertReceiver),
 * and the operator's billing stand-in refuses the charge, which the app shows. BeatConfig reads the switch once, from
 * the application's resources (bool config_billing_active, false as shipped); {@link BillingOnApp} is that
 * application with the value true, as a build with billing would ship it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BillingJobTest.BillingOnApp.class)
public class BillingJobTest {
    @Test
    public void buyingATrackIsRefusedWhenUnpaid() throws Exception {
        AppHost host = AppHost.launch("8801710000029");
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        assertTrue(BeatApp.config().isBillingActivate());

        // what the track menu's download does
        DataProvider.get().setTrackOffline(home, "301", true, null);
        host.runUntil("the buy dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 10000);
        AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
        buy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil("the refusal", () -> "The operator's billing declined the charge".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(AppHost.server().activeSubscriptions("8801710000029").isEmpty());
    }

    /** The app with its config resource config_billing_active true. */
    public static class BillingOnApp extends BeatApp {
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (resources == null && base != null)
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id == R.bool.config_billing_active || super.getBoolean(id);
                    }
                };
            return resources != null ? resources : base;
        }
    }
}
