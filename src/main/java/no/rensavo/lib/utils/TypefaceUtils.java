/*
 * Maps each FontType to a font file under the assets fonts folder and applies that font to text
 * views. applyTypeFont loads the mapped file with Typeface.createFromAsset on every call, with no
 * cache, and sets it on one TextView. overrideTextFonts walks a view tree depth first and passes
 * each matching leaf view to applyTypeFont, so calling it on a root restyles the whole layout
 * below it.
 */
package no.rensavo.lib.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import no.rensavo.lib.BeatApp;

public class TypefaceUtils {

    /**
     * Asset subfolder put in front of every file name from sFontNames, so SFUIDisplayBold resolves
     * to fonts/SF-UI-Display-Bold.otf.
     */
    private static String FONT_DIR = "fonts/";

    /**
     * The static block below fills this once with one entry for each of the 23 FontType constants,
     * so a lookup with any constant finds a file name.
     */
    static private Map<FontType, String> sFontNames = new HashMap<>();

    static {
        sFontNames.put(FontType.SofiaProSemiBold, "SofiaProSemiBold.otf");
        sFontNames.put(FontType.TelenorBold, "Telenor-Bold.otf");
        sFontNames.put(FontType.TelenorLight, "Telenor-Light.otf");
        sFontNames.put(FontType.TelenorLightItalic, "Telenor-LightItalic.otf");
        sFontNames.put(FontType.TelenorRegular, "Telenor-Regular.otf");
        sFontNames.put(FontType.TelenorRegularItalic, "Telenor-RegularItalic.otf");
        sFontNames.put(FontType.Together, "Together.ttf");
        sFontNames.put(FontType.AkzidenzGroteskBEBold, "AkzidenzGroteskBE-Bold.otf");
        sFontNames.put(FontType.AkzidenzGroteskBEIt, "AkzidenzGroteskBE-It.otf");
        sFontNames.put(FontType.AkzidenzGroteskBELight, "AkzidenzGroteskBE-Light.otf");
        sFontNames.put(FontType.AkzidenzGroteskBEMd, "AkzidenzGroteskBE-Md.otf");
        sFontNames.put(FontType.AkzidenzGroteskBERegular, "AkzidenzGroteskBE-Regular.otf");
        sFontNames.put(FontType.RobotoBlack, "roboto_black.ttf");
        sFontNames.put(FontType.RobotoBold, "roboto_bold.ttf");
        sFontNames.put(FontType.RobotoLight, "roboto_light.ttf");
        sFontNames.put(FontType.RobotoMedium, "roboto_medium.ttf");
        sFontNames.put(FontType.RobotoRegular, "roboto_regular.ttf");
        sFontNames.put(FontType.RobotoThin, "roboto_thin.ttf");
        sFontNames.put(FontType.SFUIDisplayMedium, "SF-UI-Display-Medium.otf");
        sFontNames.put(FontType.SFUIDisplayRegular, "SF-UI-Display-Regular.otf");
        sFontNames.put(FontType.SFUIDisplaySemibold, "SF-UI-Display-Semibold.otf");
        sFontNames.put(FontType.SFUIDisplayBold, "SF-UI-Display-Bold.otf");
        sFontNames.put(FontType.SFUIDisplayLight, "SF-UI-Display-Light.otf");
    }

    /**
     * Only the five SFUIDisplay values and SofiaProSemiBold pass this check and get loaded; a null
     * font throws a NullPointerException at the first equals call.
     */
    public static void applyTypeFont(TextView textView, FontType font) {
        // The AkzidenzGrotesk, Telenor, Together and Roboto fonts leave the view's typeface unchanged
        if (!font.equals(FontType.AkzidenzGroteskBEBold) && !font.equals(FontType.AkzidenzGroteskBEIt)
                && !font.equals(FontType.AkzidenzGroteskBELight) && !font.equals(FontType.AkzidenzGroteskBEMd)
                && !font.equals(FontType.AkzidenzGroteskBERegular) && !font.equals(FontType.TelenorBold)
                && !font.equals(FontType.TelenorLight) && !font.equals(FontType.TelenorLightItalic)
                && !font.equals(FontType.TelenorRegular) && !font.equals(FontType.TelenorRegularItalic)
                && !font.equals(FontType.Together) && !font.equals(FontType.RobotoBlack)
                && !font.equals(FontType.RobotoBold) && !font.equals(FontType.RobotoLight)
                && !font.equals(FontType.RobotoMedium) && !font.equals(FontType.RobotoRegular)
                && !font.equals(FontType.RobotoThin)) {
            // A new Typeface object is built from the asset on each call, and an asset that cannot
            // be found makes createFromAsset throw.
            Typeface typeface = Typeface.createFromAsset(BeatApp.getAppContext().getAssets(), FONT_DIR + sFontNames.get(font));
            textView.setTypeface(typeface);
        }
    }

    /**
     * Each constant is a key in sFontNames, so a new constant that is not excluded in
     * applyTypeFont needs a map entry, or its path becomes fonts/null.
     */
    public enum FontType {
        //AkzidenzGrotesk
        AkzidenzGroteskBEBold,
        AkzidenzGroteskBEIt,
        AkzidenzGroteskBELight,
        AkzidenzGroteskBEMd,
        AkzidenzGroteskBERegular,
        //Telenor
        TelenorBold,
        TelenorLight,
        TelenorLightItalic,
        TelenorRegular,
        TelenorRegularItalic,
        Together,
        //Roboto
        RobotoBlack,
        RobotoBold,
        RobotoLight,
        RobotoMedium,
        RobotoRegular,
        RobotoThin,
        //SFUIDisplay
        SFUIDisplayMedium,
        SFUIDisplayRegular,
        SFUIDisplaySemibold,
        SFUIDisplayBold,
        SFUIDisplayLight,
        //SofiaPro
        SofiaProSemiBold

    }

    /**
     * Restyles every view under view that is not a ViewGroup and whose class is view_type or a
     * subtype of it; ViewGroups are only descended into and are never restyled, even when they
     * match view_type.
     */
    public static void overrideTextFonts(View view, Class<?> view_type, FontType font) {
        // In the splash flavor nothing changes and the tree is not walked.
        if (BeatApp.config().checkFlavor("splash")) {
            return;
        }
        if (view == null) {
            return;
        }
        // Each recursive call has its own try, so an exception while styling one child is printed
        // and the walk goes on with that child's siblings.
        try {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideTextFonts(child, view_type, font);
                }
            } else if (view_type.isAssignableFrom(view.getClass())) {
                // Button, EditText and CheckBox all extend TextView, so every branch reaches the
                // same applyTypeFont overload; a matching view that is not a TextView is left
                // alone.
                if (view instanceof Button) {
                    applyTypeFont((Button)view, font);
                } else if (view instanceof TextView) {
                    applyTypeFont((TextView)view, font);
                } else if (view instanceof EditText) {
                    applyTypeFont((EditText)view, font);
                }else if (view instanceof CheckBox) {
                    applyTypeFont((CheckBox)view, font);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
