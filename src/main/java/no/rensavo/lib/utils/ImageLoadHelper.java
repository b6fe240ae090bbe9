/*
 * Picks a cover image size name for each kind of list or screen, based on a device grade that is
 * computed once from total RAM and the longest display side. Each public size method switches on
 * deviceGrade(). The first call to deviceGrade() fills the static grade cache, and later calls
 * return the cached value. getGradeName reads the same cache, and the first computation logs both
 * the grade number and its name.
 */
package no.rensavo.lib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import no.rensavo.lib.BeatApp;

public class ImageLoadHelper {

    /**
     * Grade levels run upward from mid to extra-extra-high, and determineDeviceGrade returns only
     * these four values.
     */
    private static final int DEVICE_MID_GRADE         = 2;
    private static final int DEVICE_HIGH_GRADE        = 3;
    private static final int DEVICE_XHIGH_GRADE       = 4;
    private static final int DEVICE_XXHIGH_GRADE      = 5;

    /**
     * Cached grade. The value -1 means not yet computed, and any negative value makes deviceGrade
     * compute it again.
     */
    private static int grade = -1;

    public static String playlistListTrackThumbCoverSize() {
        String coverSizeName;
        switch (deviceGrade()) {
            case DEVICE_MID_GRADE:
                coverSizeName = "w100";
                break;
            case DEVICE_HIGH_GRADE:
                coverSizeName = "w250";
                break;
            case DEVICE_XHIGH_GRADE:
                coverSizeName = "w500";
                break;
            case DEVICE_XXHIGH_GRADE:
                coverSizeName = "w800";
                break;
            default:
                coverSizeName = "w50";
        }
        return coverSizeName;
    }

    /**
     * Mid-grade devices fall to the default "w100" here, the same size the playlist thumbnail uses
     * for mid grade.
     */
    public static String albumListCoverSize() {
        String coverSizeName;
        switch (deviceGrade()) {
            case DEVICE_HIGH_GRADE:
                coverSizeName = "w250";
                break;
            case DEVICE_XHIGH_GRADE:
                coverSizeName = "w500";
                break;
            case DEVICE_XXHIGH_GRADE:
                coverSizeName = "w800";
                break;
            default:
                coverSizeName = "w100";
        }
        return coverSizeName;
    }

    /**
     * Only two sizes exist here: extra-high and above get "w800", while mid and high fall to
     * "w500".
     */
    public static String albumBigCoverSize() {
        String coverSizeName;
        switch (deviceGrade()) {
            case DEVICE_XHIGH_GRADE:
            case DEVICE_XXHIGH_GRADE:
                coverSizeName = "w800";
                break;
            default:
                coverSizeName = "w500";
        }
        return coverSizeName;
    }

    public static String trackCoverSize() {
        String coverSizeName;
        switch (deviceGrade()) {
            case DEVICE_MID_GRADE:
                coverSizeName = "w100";
                break;
            case DEVICE_HIGH_GRADE:
                coverSizeName = "w175";
                break;
            case DEVICE_XHIGH_GRADE:
                coverSizeName = "w200";
                break;
            case DEVICE_XXHIGH_GRADE:
                coverSizeName = "w500";
                break;
            default:
                coverSizeName = "w50";
        }
        return coverSizeName;
    }

    public static String friendCoverSize() {
        String coverSizeName;
        switch (deviceGrade()) {
            case DEVICE_MID_GRADE:
                coverSizeName = "w100";
                break;
            case DEVICE_HIGH_GRADE:
                coverSizeName = "w175";
                break;
            case DEVICE_XHIGH_GRADE:
                coverSizeName = "w200";
                break;
            case DEVICE_XXHIGH_GRADE:
                coverSizeName = "w350";
                break;
            default:
                coverSizeName = "w50";
        }
        return coverSizeName;
    }

    private static int deviceGrade() {
        // grade is assigned before the log line runs because getGradeName calls deviceGrade again.
        // With grade already set, that inner call returns the cache instead of recursing.
        if(grade < 0) {
            grade = determineDeviceGrade();
            Log.i(Logger.TAG_API_V2, "Image loader grade: " + grade + ") " + getGradeName());
        }
        return grade;
    }

    public static String getGradeName() {
        String name;
        switch (deviceGrade()) {
            case DEVICE_MID_GRADE:
                name = "DEVICE_MID_GRADE";
                break;
            case DEVICE_HIGH_GRADE:
                name = "DEVICE_HIGH_GRADE";
                break;
            case DEVICE_XHIGH_GRADE:
                name = "DEVICE_XHIGH_GRADE";
                break;
            case DEVICE_XXHIGH_GRADE:
                name = "DEVICE_XXHIGH_GRADE";
                break;
            default:
                name = "";
        }
        return name;
    }

    private static int determineDeviceGrade() {

        // totalMem is in bytes, and two integer divisions give whole megabytes; for example,
        // 3,221,225,472 bytes becomes 3072.
        long ramMegaBytes = getDeviceRam()/1024/1024;
        int myGrade = DEVICE_MID_GRADE;

        WindowManager wm = (WindowManager) BeatApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Taking the larger of width and height gives the same result in portrait and landscape.
        int screenSize = Math.max(display.getWidth(), display.getHeight());


        // Worked cases: 1920 with 3072 MB passes 1750 and RAM > 1000, giving extra-extra-high.
        // 1920 with 800 MB gives extra-high. 1280 with 800 MB reaches the 1100 branch with RAM >=
        // 600, giving high. 800 with 300 MB passes 760 but fails RAM >= 400, so myGrade keeps its
        // initial mid value.
        if (screenSize > 1750 && ramMegaBytes > 1000) {
            myGrade = DEVICE_XXHIGH_GRADE;
        } else if (screenSize > 1750 && ramMegaBytes > 600) {
            myGrade = DEVICE_XHIGH_GRADE;
        } else if (screenSize > 1100) {
            if (ramMegaBytes >= 1000) {
                myGrade = DEVICE_XHIGH_GRADE;
            } else if (ramMegaBytes >= 600) {
                myGrade = DEVICE_HIGH_GRADE;
            } else {
                myGrade = DEVICE_MID_GRADE;
            }
        } else if (screenSize > 760) {
            if (ramMegaBytes >= 400) {
                myGrade = DEVICE_HIGH_GRADE;
            }
        } else {
            myGrade = DEVICE_MID_GRADE;
        }
        return myGrade;
    }

    private static long getDeviceRam() {
        return getRamNew();
    }

    /**
     * Reads total device memory through ActivityManager, using the application context from
     * BeatApp.
     */
    private static long getRamNew() {
        ActivityManager activityManager = (ActivityManager) BeatApp.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

}
