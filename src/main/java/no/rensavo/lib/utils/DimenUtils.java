/*
 * Converts pixels and dp by densityDpi over 160; at 480 dpi, 30 px is 10 dp.
 */
package no.rensavo.lib.utils;

import no.rensavo.lib.BeatApp;

public class DimenUtils {
    public static float pxToDp(final float pixels) {
        return pixels / (BeatApp.getAppContext().getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static float dpToPx(final float dp) {
        return dp * (BeatApp.getAppContext().getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
