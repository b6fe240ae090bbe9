package no.rensavo.lib;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The start command (README): the replacement server, then the app from its launcher under Robolectric as the host,
 * for start.seconds (default 30) of run time (screenshots not counted). Each screen the app opens is written as its visible texts (stdout and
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
            AppHost host = AppHost.launch();
            Activity shown = null;
            String texts = null;
            int n = 0;
            for (int half = 2 * Integer.getInteger("start.seconds", 30); half > 0; half--) {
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
