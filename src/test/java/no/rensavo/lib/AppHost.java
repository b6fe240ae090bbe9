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
import stub.server.HeaderEnrichment;
import stub.server.StubServer;
import stub.server.TestServer;

/**
 * Test host: does what Android does for the app and no more. It starts the replacement server and the operator's
 * header enrichment once (at the ports of the app's settings), installs the
 * manifest's content providers and grants its permissions, launches the launcher activity, lets the main looper's
 * clock run along real time (so the app's own threads and delayed posts run) and starts each activity the app asks
 * for, keeping them as a back stack (the one below is paused and stopped, as Android does).
 */
public class AppHost {
    private static TestServer server;

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private boolean topResumed;
    /** Every intent the app started as an activity, oldest first (also those, as choosers, that name no component). */
    public final List<Intent> started = new ArrayList<>();
    /** Intents the app started that name no activity of its own (choosers, other apps), in order. */
    public final List<Intent> outside = new ArrayList<>();

    public static synchronized TestServer server() {
        if (server == null) {
            server = new TestServer(StubServer.start(android.net.Uri.parse(RuntimeEnvironment.getApplication()
                    .getString(co.gpmusic.R.string.config_server_url_v2)).getPort()));
            HeaderEnrichment.start(android.net.Uri.parse(RuntimeEnvironment.getApplication()
                    .getString(co.gpmusic.R.string.config_operator_url_gp)).getPort());
        }
        return server;
    }

    /** Android's part of an install and a cold start, up to the launcher activity's first frame, off the operator's network (a guest's start). */
    public static AppHost launch() throws Exception {
        return launch(null);
    }

    /**
     * A cold start on the operator's network, whose header enrichment (the stand-in's setting) gives msisdn as the
     * phone's number, so Splash signs it in; null: no number.
     */
    public static AppHost launch(String msisdn) throws Exception {
        if (msisdn == null)
            System.clearProperty(HeaderEnrichment.MSISDN_PROPERTY);
        else
            System.setProperty(HeaderEnrichment.MSISDN_PROPERTY, msisdn);
        server();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
        // A device's shared storage is mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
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
     * The tests' one sign-in: a start on the operator's network with the number (launch(msisdn)), its user first
     * registered and paid at the operator's billing if asked (only test code sets a user paid); returns once Home
     * shows the signed-in user (and, if paid, knows the subscription).
     */
    public static AppHost launchSignedIn(String msisdn, boolean paid) throws Exception {
        if (paid)
            server().markPaid(server().addUser(msisdn, null));
        AppHost host = launch(msisdn);
        host.waitFor(no.rensavo.lib.activities.HomeActivity.class, 30000);
        host.runUntil("the signed-in user", () -> no.rensavo.lib.api.LoginManager.get().getLoggedUser() != null
                && (!paid || no.rensavo.lib.api.LoginManager.get().hasSubscription()), 15000);
        return host;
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

    /**
     * Starts an activity as Android would for the manifest's launch attributes: the top one is paused and stopped
     * (and finished if it is noHistory); a singleTask activity already in the stack gets the intent and comes back to
     * the top, the activities above it finished.
     */
    @SuppressWarnings("unchecked")
    void start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
            for (ActivityController<? extends Activity> c : stack)
                c.get().finish();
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
        long looperEnd = android.os.SystemClock.uptimeMillis() + ms;  // the app's click throttles read the looper's clock
        while (System.currentTimeMillis() < end || android.os.SystemClock.uptimeMillis() < looperEnd)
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
        printUncaught();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        frame();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null)
            started.add(next);
        if (next != null && next.getComponent() != null) {
            start(next);
            return;
        }
        if (next != null)
            outside.add(next);
        dropFinished(true);
        Thread.sleep(5);
    }

    /**
     * Keeps a printer in front of the app's crash handler (which the app installs as its screens start, and which ends
     * the process), so that an uncaught exception's trace shows in the test's output.
     */
    private static void printUncaught() {
        Thread.UncaughtExceptionHandler app = Thread.getDefaultUncaughtExceptionHandler();
        if (app instanceof UncaughtPrinter)
            return;
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtPrinter(app));
    }

    private static final class UncaughtPrinter implements Thread.UncaughtExceptionHandler {
        private static Throwable printed;
        private final Thread.UncaughtExceptionHandler app;

        UncaughtPrinter(Thread.UncaughtExceptionHandler app) {
            this.app = app;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // the app's handler may hand it on to a printer put in front of it earlier: print it once
            if (printed != e) {
                printed = e;
                System.err.println("Uncaught exception on thread " + t.getName() + ":");
                e.printStackTrace();
            }
            if (app != null)
                app.uncaughtException(t, e);
        }
    }

    private Bitmap frameBuffer;

    /**
     * What a device's display does each frame for the top window: a layout if one was requested, then a draw (which
     * runs computeScroll, where scrollers and drag helpers move).
     */
    private void frame() {
        if (stack.isEmpty())
            return;
        View decor = current().getWindow().getDecorView();
        if (decor.getWidth() <= 0 || decor.getHeight() <= 0)
            return;
        if (decor.isLayoutRequested()) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
            decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
        }
        if (frameBuffer == null || frameBuffer.getWidth() != decor.getWidth() || frameBuffer.getHeight() != decor.getHeight())
            frameBuffer = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(frameBuffer));
    }

    /** The texts shown on the current screen (visible and within it), in layout order. */
    public String screen() {
        StringBuilder sb = new StringBuilder(current().getClass().getSimpleName()).append(':');
        texts(current().getWindow().getDecorView(), true, sb);
        return sb.toString();
    }

    /** The texts of the visible views under v (also those scrolled or paged out of the screen), each as " [text]", in layout order. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, false, sb);
        return sb.toString();
    }

    private static void texts(View v, boolean onScreen, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE || onScreen && !v.getGlobalVisibleRect(new android.graphics.Rect()))
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), onScreen, sb);
    }

    /** The shown view with the id in the current activity, or null. */
    public <T extends View> T view(int id) {
        return find(current().getWindow().getDecorView(), v -> v.getId() == id);
    }

    /**
     * Taps the view showing this text in the current activity, one on screen first (see clickText(View, String)).
     */
    public void clickText(String text) {
        View root = current().getWindow().getDecorView();
        View v = find(root, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText())
                && x.getGlobalVisibleRect(new android.graphics.Rect()));
        if (v == null)
            v = viewWithText(root, text);
        if (v == null)
            throw new AssertionError("no view shows \"" + text + "\"; screen: " + screen());
        tap(v);
    }

    /** The first visible view under root showing exactly this text, or null. */
    public static View viewWithText(View root, String text) {
        return find(root, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()));
    }

    /** Clicks the view showing this text under root, or its nearest clickable parent or list row, as a finger would. */
    public static void clickText(View root, String text) {
        View v = viewWithText(root, text);
        if (v == null)
            throw new AssertionError("no view shows \"" + text + "\"");
        tap(v);
    }

    private static void tap(View v) {
        while (!v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                // a row of a list: the list handles the tap
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The first shown view under v (v included) that passes the test, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View v, java.util.function.Predicate<View> test) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (test.test(v))
            return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), test);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Picks the entry with this text in the popup list (a PopupMenu's or a spinner's) shown last. */
    public static void clickPopupItem(String text) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(global);
        for (int r = roots.size() - 1; r >= 0; r--) {
            android.widget.AdapterView<?> list = adapterView((View) roots.get(r));
            if (list != null)
                for (int i = 0; i < list.getAdapter().getCount(); i++)
                    if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
                        return;
                    }
        }
        throw new AssertionError("no popup entry \"" + text + "\"");
    }

    private static android.widget.AdapterView<?> adapterView(View v) {
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null)
            return (android.widget.AdapterView<?>) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.widget.AdapterView<?> a = adapterView(((ViewGroup) v).getChildAt(i));
                if (a != null)
                    return a;
            }
        return null;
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
