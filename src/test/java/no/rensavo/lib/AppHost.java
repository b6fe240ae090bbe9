package no.rensavo.lib;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
    private boolean topResumed;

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

    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Starts an activity as Android would for the manifest's launch attributes: the top one is paused and stopped
     * (and finished if it is noHistory); a singleTask activity already in the stack gets the intent and comes back to
     * the top, the activities above it finished.
     */
    @SuppressWarnings("unchecked")
    void start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        if (topResumed) {
            stack.get(stack.size() - 1).pause().stop();
            topResumed = false;
            if ((pm.getActivityInfo(current().getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0)
                current().finish();
        }
        if (pm.getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)
            for (int i = 0; i < stack.size(); i++)
                if (type.isInstance(stack.get(i).get()) && !stack.get(i).get().isFinishing()) {
                    for (int j = i + 1; j < stack.size(); j++)
                        stack.get(j).get().finish();
                    dropFinished(false);
                    stack.get(i).newIntent(intent).restart().resume();
                    topResumed = true;
                    return;
                }
        dropFinished(false);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        topResumed = true;
    }

    /** Destroys finished activities; if the top one went, the one below comes back (restarted and resumed) when asked. */
    private void dropFinished(boolean resumeNewTop) {
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--)
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> c = stack.remove(i);
                if (i == stack.size() && topResumed)
                    c.pause().stop();
                if (i == stack.size()) {
                    topResumed = false;
                    topGone = true;
                }
                c.destroy();
            }
        if (topGone && resumeNewTop && !current().isFinishing()) {
            stack.get(stack.size() - 1).restart().resume();
            topResumed = true;
        }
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
        dropFinished(true);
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
