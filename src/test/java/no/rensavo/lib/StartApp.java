package no.rensavo.lib;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import stub.server.HeaderEnrichment;

/**
 * The start command (README): the replacement server, then the app from its launcher under Robolectric as the host,
 * on the operator's network with the number server.operator.msisdn if set (signed in by it), else as a guest,
 * for start.seconds (default 30) of run time (screenshots not counted), then its Settings page. Each screen the app opens is written as its visible texts (stdout and
 * target/screens/screens.txt) and as a PNG under target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        File log = new File("target/screens/screens.txt");
        log.getParentFile().mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(log))) {
            AppHost host = AppHost.launch(System.getProperty(HeaderEnrichment.MSISDN_PROPERTY));
            Activity shown = null;
            String texts = null;
            int n = 0;
            for (int half = 2 * Integer.getInteger("start.seconds", 30) + 4; half > 0; half--) {
                if (half == 4) {
                    // then, as a user would, Home's Profile tab and its Settings page (whose first row reads
                    // "Sign out" for a signed-in user, "Sign in" for a guest)
                    ViewPager home = host.current().findViewById(co.gpmusic.R.id.pager);
                    home.setCurrentItem(3, false);
                    host.run(1000);
                    ((ViewPager) AppHost.find(home, v -> v instanceof ViewPager && v != home
                            && v.getGlobalVisibleRect(new android.graphics.Rect()))).setCurrentItem(2, false);
                }
                if (half == 2) {
                    // scrolled down to that row
                    android.view.View row = host.view(co.gpmusic.R.id.prefSignOut);
                    row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
                }
                host.run(500);
                String now = host.screen();
                if (host.current() != shown || !now.equals(texts)) {
                    shown = host.current();
                    texts = now;
                    String name = String.format("%02d-%s", ++n, shown.getClass().getSimpleName());
                    host.screenshot(name);
                    System.out.println("SCREEN " + name + ": " + now);
                    out.println(name + ": " + now);
                    out.flush();
                }
            }
        }
    }
}
