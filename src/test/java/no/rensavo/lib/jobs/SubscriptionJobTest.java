package no.rensavo.lib.jobs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.activities.SubscriptionActivity;
import no.rensavo.lib.activities.WebViewActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.dialog.bottomsheet.SubscribeDialogFragment;
import no.rensavo.lib.fragments.SubscriptionFragment;
import no.rensavo.lib.model.StreamContext;
import no.rensavo.lib.model.Track;
import no.rensavo.lib.playback.PlaybackController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Profile tab's Subscription page lists the products; subscribing goes through the operator's confirmation
 * page (declined while the account is unpaid, then confirmed); unsubscribing cancels it; a stream is refused once none
 * is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp") // a tall phone, so the profile page's list shows its rows under the header
public class SubscriptionJobTest {
    private static final String NUMBER = "8801710000023";

    @Test
    public void subscribeThroughTheOperatorPageAndUnsubscribe() throws Exception {
        AppHost host = AppHost.launch(NUMBER);
        host.waitFor(HomeActivity.class, 30000);
        SubscriptionFragment subs = ProfileNav.openProfilePage(host, 1, SubscriptionFragment.class);
        RecyclerView list = subs.getView().findViewById(R.id.rvSubscription);
        host.runUntil("products", () -> list.getAdapter().getItemCount() == 4, 10000);
        assertTrue(host.screen(), host.screen().contains("Unlimited streaming and downloads for 30 days."));

        // unpaid: the operator's page opens, and its billing declines
        WebViewActivity page = subscribe(host, list);
        assertEquals(402, followOperatorPage(page));
        assertEquals(Collections.emptyList(), AppHost.server().activeSubscriptions(NUMBER));
        page.finish();
        host.waitFor(HomeActivity.class, 5000);
        host.run(500);

        // paid: confirmed on the operator's page, which sends the web view back to the app
        AppHost.server().markPaid(NUMBER); // which also gives the account a subscription: the app shows two below
        host.run(500);
        page = subscribe(host, list);
        assertEquals(302, followOperatorPage(page));
        assertTrue(page.isFinishing());
        host.waitFor(HomeActivity.class, 5000);
        host.runUntil("the app's subscription list", () -> LoginManager.getSubs().size() == 2, 10000);
        assertEquals(2, AppHost.server().activeSubscriptions(NUMBER).size());

        // unsubscribe the active one (the list's first): the server drops it
        host.runUntil("subscribed row", () -> list.findViewHolderForAdapterPosition(2) != null, 5000);
        host.run(1000); // the list is rebuilt as the subscriptions arrive, and a new list ignores taps for 300 ms
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        host.run(300);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil("one subscription left", () -> AppHost.server().activeSubscriptions(NUMBER).size() == 1
                && LoginManager.getSubs().size() == 1, 10000);

        // the last one ends elsewhere (another device cancels it) while the app still lists it: a stream is asked for
        // and refused, the app opens the Subscription screen and its list empties
        String me = LoginManager.get().getLoggedUserId();
        AppHost.server().call(me, "DELETE", "users/" + me + "/subscriptions/" + LoginManager.getSubs().get(0).id, null);
        assertTrue(AppHost.server().activeSubscriptions(NUMBER).isEmpty());
        PlaybackController.get().playTrackConfig("301", PlaybackController.HowPlay.PLAY_NOW, 0, 0,
                new StreamContext("201", StreamContext.EntityType.ALBUM));
        host.waitFor(SubscriptionActivity.class, 15000);
        assertFalse(PlaybackController.get().isPlaying());
        host.runUntil("the emptied list", () -> LoginManager.getSubs().isEmpty(), 10000);
    }

    /** Taps the first product, confirms the dialog, and waits for the operator's page. */
    private static WebViewActivity subscribe(AppHost host, RecyclerView list) throws Exception {
        host.runUntil("product row", () -> list.findViewHolderForAdapterPosition(2) != null, 5000);
        host.run(400); // the list ignores taps within 300 ms of the last one
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        host.runUntil("subscribe dialog", () -> ProfileNav.fragment(host.current(), SubscribeDialogFragment.class) != null
                && ProfileNav.fragment(host.current(), SubscribeDialogFragment.class).getView() != null, 5000);
        ProfileNav.fragment(host.current(), SubscribeDialogFragment.class).getView().findViewById(R.id.btnConfirm).performClick();
        return host.waitFor(WebViewActivity.class, 10000);
    }

    /**
     * Does what the web view's browser would: loads the page the app was sent to, taps Confirm, and hands a redirect
     * to the app's WebViewClient. Returns the HTTP status of the confirmation.
     */
    private static int followOperatorPage(WebViewActivity page) throws Exception {
        WebView web = ProfileNav.find(page.getWindow().getDecorView(), WebView.class, w -> true);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        String html = new String(new URL(url).openStream().readAllBytes());
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(url), m.group(1)).openConnection();
        c.setInstanceFollowRedirects(false);
        int status = c.getResponseCode();
        if (status == 302) {
            WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
            assertTrue(client.shouldOverrideUrlLoading(web, c.getHeaderField("Location")));
        }
        return status;
    }
}
