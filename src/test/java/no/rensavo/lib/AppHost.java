package no.rensavo.lib;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import no.rensavo.lib.activities.SplashActivity;
import stub.server.StubServer;

/**
 * Test host: does what Android does for the app and no more. It starts the replacement server once (at the port of
 * the app's server setting), installs the
 * manifest's content providers and grants its permissions, launches the launcher activity, lets the main looper's
 * clock run along real time (so the app's own threads and delayed posts run) and starts each activity the app asks
 * for, keeping them as a back stack.
 */
public class AppHost {
    private static StubServer server;

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public static synchronized StubServer server() {
        if (server == null)
            server = StubServer.start(android.net.Uri.parse(RuntimeEnvironment.getApplication()
                    .getString(co.gpmusic.R.string.config_server_url_v2)).getPort());
        return server;
    }

    /** Android's part of an install and a cold start, up to the launcher activity's first frame. */
    public static AppHost launch() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null)
            Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
        if (info.providers != null)
            for (ProviderInfo p : info.providers)
                Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        AppHost host = new AppHost();
        host.start(new Intent(app, SplashActivity.class));
        return host;
    }

    /**
     * Before launch(): signs the number in as Splash does when the operator's header enrichment
     * answers with a signed number (the test host has no operator network).
     */
    public static void signIn(String msisdn) throws Exception {
        server();
        no.rensavo.lib.api.retrofit.AuthManager.requestTokenV2FromSignedMsisdn(msisdn, StubServer.signature(msisdn), null);
        long end = System.currentTimeMillis() + 15000;
        while (!no.rensavo.lib.api.LoginManager.get().isAuthenticated()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no sign-in for " + msisdn);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /**
     * Taps the first view on screen whose text is exactly text: its nearest ancestor with a click
     * listener, or its row when it sits in an AdapterView.
     */
    public void clickText(String text) {
        View v = findText(current().getWindow().getDecorView(), text);
        if (v == null)
            throw new AssertionError("nothing shows \"" + text + "\"; screen: " + screen());
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Whether a view on screen shows exactly this text. */
    public boolean shows(String text) {
        return findText(current().getWindow().getDecorView(), text) != null;
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
                && v.getGlobalVisibleRect(new android.graphics.Rect()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    void start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Runs the app for ms of (real and looper) time, starting the activities it starts and dropping finished ones. */
    public void run(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end)
            step();
    }

    /** Runs the app until the condition holds; fails after timeoutMs. */
    public void runUntil(String what, BooleanSupplier condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + "; screen: " + screen());
            step();
        }
    }

    public <T extends Activity> T waitFor(Class<T> type, long timeoutMs) throws Exception {
        runUntil(type.getSimpleName(), () -> type.isInstance(current()), timeoutMs);
        return type.cast(current());
    }

    private void step() throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            start(next);
            return;
        }
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--)
            if (stack.get(i).get().isFinishing())
                stack.remove(i).pause().stop().destroy();
        Thread.sleep(5);
    }

    /** The visible texts of the current screen, in layout order. */
    public String screen() {
        StringBuilder sb = new StringBuilder(current().getClass().getSimpleName()).append(':');
        texts(current().getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Writes the current screen as a PNG under target/screens/. */
    public File screenshot(String name) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
