/*
 * Checks that both share paths end in a chooser wrapping an ACTION_SEND intent: the invite link
 * from Profile's Invite page, and an album shared from its page menu. It also checks that a failed
 * album fetch shows an error toast and starts nothing. host.outside is read as the intents started
 * for other apps, and host.started as the count of started intents. shared() inspects the newest
 * entry in host.outside. openAlbum climbs from a title view to its clickable ancestor, and
 * shareFromMenu finds the popup's list and clicks the share item by id.
 */
package no.rensavo.lib.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.activities.ArtistAlbumsActivity;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.fragments.InviteFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Invite friends (Profile's Invite page) and share an album from its page: each offers a plain-text share chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @Test
    public void invitesFriendsAndSharesAnAlbum() throws Exception {
        AppHost host = AppHost.launchSignedIn("+881900000030", false);
        // The signed-in user's id is the argument to the expected referrer link.
        String me = LoginManager.get().getLoggedUserId();
        ProfileTab.open(host);
        HomeActivity home = (HomeActivity) host.current();

        ProfileNav.fragment(home, InviteFragment.class).getView().findViewById(R.id.tvInvite).performClick();
        host.run(100);
        Intent invite = shared(host);
        assertEquals(home.getString(R.string.app_name), invite.getStringExtra(Intent.EXTRA_SUBJECT));
        // The invite text is the play_market_link_referrer format with the user id filled in.
        assertEquals(String.format(home.getString(R.string.play_market_link_referrer), me), invite.getStringExtra(Intent.EXTRA_TEXT));

        ArtistAlbumsActivity album = openAlbum(host, home, "Fold and Float");
        // the page plays the album as it loads, and an unpaid user's subscription screen may start around the share
        int before = host.outside.size();
        shareFromMenu(album);
        host.runUntil("the album's share chooser", () -> host.outside.size() > before, 30000);
        Intent share = shared(host);
        assertEquals("text/plain", share.getType());
        // The subject is artist and album title joined by " - ".
        assertEquals("The Paper Boats - Fold and Float", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http"));
    }

    @Test
    public void anAlbumThatCannotBeReadIsNotShared() throws Exception {
        AppHost host = AppHost.launch();
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        ArtistAlbumsActivity album = openAlbum(host, home, "Fold and Float");
        // A second of run time so the page's own load ends before the server starts refusing.
        host.run(1000);
        String id = album.getIntent().getStringExtra("AlbumId");
        int before = host.started.size();

        // From here on, the album's releases endpoint answers 500; the finally block passes 0 so
        // the refusal is lifted even when the wait fails.
        AppHost.server().refuse("releases/" + id, 500);
        try {
            shareFromMenu(album);
            host.runUntil("the error toast", () -> ShadowToast.getLatestToast() != null
                    && album.getString(R.string.facebook_error_obtaining_data).equals(ShadowToast.getTextOfLatestToast()), 30000);
        } finally {
            AppHost.server().refuse("releases/" + id, 0);
        }
        // An unchanged count means that no intent was started after the error.
        assertEquals(before, host.started.size());
    }

    private static ArtistAlbumsActivity openAlbum(AppHost host, Activity home, String title) throws Exception {
        // The matched view may be a TextView inside a row; the loop climbs parents until one has a
        // click listener.
        View v = AppHost.viewWithText(home.getWindow().getDecorView(), title);
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
        return host.waitFor(ArtistAlbumsActivity.class, 30000);
    }

    /** The album page's menu (an androidx PopupMenu, shown in a popup window): its share item. */
    private static void shareFromMenu(ArtistAlbumsActivity album) {
        album.getSupportActionBar().getCustomView().findViewById(R.id.ic_menu).performClick();
        // The popup window's content wraps the menu's list, which listIn digs out.
        ListView list = listIn(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // Items are matched by menu id rather than position, so other entries in the menu don't
        // shift the choice.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == R.id.albummenu_share_facebook) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        throw new AssertionError("The album menu has no share item");
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the subtree has none.
     */
    private static ListView listIn(View v) {
        if (v instanceof ListView)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The text/plain intent inside the last chooser the app started (the last intent it started for another app). */
    private static Intent shared(AppHost host) {
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser with no component is resolved by the system rather than addressed to a fixed
        // activity.
        assertNull(chooser.getComponent());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        return inner;
    }
}
