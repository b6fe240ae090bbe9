package no.rensavo.lib.jobs;

import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.shadows.ShadowDialog;

import co.gpmusic.R;
import no.rensavo.lib.AppHost;
import no.rensavo.lib.activities.HomeActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.fragments.SettingsFragment;

/**
 * The app's own sign-up/sign-in for a guest on Home: Profile tab, Settings page, the sign-out row (which a visitor
 * gets as "create account"), the phone-number dialog and the SMS-code dialog.
 */
final class PhoneSignIn {
    private PhoneSignIn() {
    }

    /** Signs in with the number (the "+88" prefix plus ten digits) and returns the signed-in user's id. */
    static String signIn(AppHost host, String msisdn) throws Exception {
        HomeActivity home = host.waitFor(HomeActivity.class, 30000);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(3);
        host.runUntil("Settings page", () -> fragment(home, SettingsFragment.class) != null
                && fragment(home, SettingsFragment.class).getView() != null, 30000);
        fragment(home, SettingsFragment.class).getView().findViewById(R.id.prefSignOut).performClick();
        host.run(200);

        Dialog number = ShadowDialog.getLatestDialog();
        ((EditText) number.findViewById(R.id.etLogin)).append(msisdn.substring(3));
        number.findViewById(R.id.confirm_button).performClick();
        host.runUntil("the SMS-code dialog", () -> ShadowDialog.getLatestDialog() != number
                && ShadowDialog.getLatestDialog().isShowing(), 30000);

        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.etOtp)).setText(AppHost.server().lastSmsCode(msisdn));
        code.findViewById(R.id.submit_button).performClick();
        host.runUntil("the signed-in user", () -> LoginManager.get().isAuthenticated()
                && !LoginManager.get().isVisitor() && LoginManager.get().getLoggedUser() != null, 30000);
        host.run(1000);
        return LoginManager.get().getLoggedUserId();
    }

    /**
     * The user leaves the app (home key) and comes back to it. After signing in from Settings the app shows the
     * signed-in user's screens only from its next resume.
     */
    static void leaveAndComeBack(AppHost host) throws Exception {
        host.stack.get(host.stack.size() - 1).pause().stop();
        host.run(100);
        host.stack.get(host.stack.size() - 1).restart().resume();
        host.run(100);
    }

    /** The first fragment of the type in the activity, looking into child fragments too; null if none. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f))
                return type.cast(f);
            if (f.isAdded()) {
                T inner = find(f.getChildFragmentManager().getFragments(), type);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }
}
