/*
 * Turns raw numbers and dates into display text for playback times, availability labels, storage
 * sizes and a play-order log line. The three clock formatters scale milliseconds by playback
 * speed, truncate to whole seconds and split the result into hours, minutes and seconds. The two
 * availability formatters share compareDays to count the days until a start date. They then pick a
 * next-day string, an in-days string or a date in the Norwegian locale. Every method is static and
 * keeps no state, so calls are independent of each other.
 */
package no.rensavo.lib.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import no.rensavo.apps.android.R;

public class FormatHelper {
    /**
     * Format duration.
     *
     * @param duration duration in milliseconds
     * @param speed    the speed of playback
     * @return [hours:]minutes:seconds
     */
    public static String formatDuration(long duration, float speed) {
        // Dividing by speed gives the real-time length at that speed, and the int cast plus
        // integer division truncate it to whole seconds. For example, 125000 ms at speed 2.0 gives
        // 62500, then 62 seconds, which prints as "1:02".
        duration = (int) (duration / speed) / 1000;
        long hours = duration / 3600;
        long minutes = duration / 60 % 60;
        long seconds = duration % 60;
        String secondsText = String.valueOf(seconds);
        if (seconds < 10) {
            secondsText = "0" + seconds;
        }
        String minutesText = String.valueOf(minutes);
        if (minutes < 10) {
            minutesText = "0" + minutes;
        }
        // Minutes are zero-padded only when an hour part comes before them; otherwise the raw
        // minute count is used. For example, 3725 seconds gives "1:02:05", while 125 seconds gives
        // "2:05".
        if (hours > 0) {
            return hours + ":" + minutesText + ":" + secondsText;
        }
        return minutes + ":" + secondsText;
    }

    /**
     * Format duration.
     *
     * @param duration duration in milliseconds
     * @param speed    the speed of playback
     * @return [hours:]minutes:seconds
     */
    @SuppressWarnings("WeakerAccess")
    public static String formatDurationLong(long duration, float speed) {
        // Same arithmetic and output as formatDuration, including truncation to whole seconds.
        duration = (int) (duration / speed) / 1000;
        long hours = duration / 3600;
        long minutes = duration / 60 % 60;
        long seconds = duration % 60;
        String secondsText = String.valueOf(seconds);
        if (seconds < 10) {
            secondsText = "0" + seconds;
        }
        String minutesText = String.valueOf(minutes);
        if (minutes < 10) {
            minutesText = "0" + minutes;
        }
        if (hours > 0) {
            return hours + ":" + minutesText + ":" + secondsText;
        }
        return minutes + ":" + secondsText;

    }

    /**
     * Format the time left of the audio.
     *
     * @param duration       audio duration
     * @param currentTime    current position
     * @param playbackSpeed  playback speed
     * @return the duration left
     */
    public static String formatDurationLeft(long duration, long currentTime, float playbackSpeed) {
        // The 0.5f makes the subtraction a float, which the cast then truncates. For example,
        // duration 10000 and position 4000 give 5999 ms, which at speed 1.0 is 5 whole seconds and
        // prints as "-0:05".
        long durationLeft = (int) (duration - currentTime - 0.5f);
        durationLeft = (int) (durationLeft / playbackSpeed) / 1000;
        long hours = durationLeft / 3600;
        long minutes = durationLeft / 60 % 60;
        long seconds = durationLeft % 60;
        String secondsText = String.valueOf(seconds);
        if (seconds < 10) {
            secondsText = "0" + seconds;
        }
        String minutesText = String.valueOf(minutes);
        if (minutes < 10) {
            minutesText = "0" + minutes;
        }
        // Both branches prefix "-" so the value reads as time remaining.
        if (hours > 0) {
            return "-" + hours + ":" + minutesText + ":" + secondsText;
        }
        return "-" + minutes + ":" + secondsText;
    }

    /**
     * Takes the absolute gap, truncates it to whole days and adds one, so any gap under 24 hours
     * counts as 1 day and a 30-hour gap counts as 2.
     */
    private static long compareDays(Date todayDate, Date compareDate) {
        long different = Math.abs(todayDate.getTime() - compareDate.getTime());
        return (TimeUnit.DAYS.convert(different, TimeUnit.MILLISECONDS) + 1);
    }

    /**
     * Format the availability date as text, using the short month name
     * for dates a week or more away.
     *
     * @param ctx       context used for the string resources
     * @param startDate date from which the item is available
     * @return the availability text, or an empty string if already available
     */
    public static String formatAvailableShort(Context ctx, Date startDate) {
        Date today = new Date();
        // A start time already past means the item is available and no label is shown. An exactly
        // equal time falls through and counts as 1 day.
        if (today.getTime() > startDate.getTime()) {
            return "";
        }

        long days = compareDays(today, startDate);
        // One day maps to the next-day string, and 2 to 6 days fill the count into the in-days
        // format string; 7 or more switch to a dated label.
        if (days < 7) {
            if (days == 1) return ctx.getResources().getString(R.string.available_next_day);
            else
                return String.format(ctx.getResources().getString(R.string.available_in_days), String.valueOf(days));
        } else {
            // "MMM" gives the abbreviated month name for the "no" locale, while formatAvailable
            // uses "MMMM" for the full name. That pattern is the only difference between the two
            // methods.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd. MMM", new Locale("no"));
            return ctx.getResources().getString(R.string.available) + " " + dateFormat.format(startDate);
        }
    }

    @SuppressWarnings("unused")
    public static String formatAvailableShort(Context ctx, long validFrom_timestamp) {
        return formatAvailableShort(ctx, new Date(validFrom_timestamp));
    }

    /**
     * Returns text for "availability" label
     */
    public static String formatAvailable(Context ctx, Date startDate) {
        Date today = new Date();
        if (today.getTime() > startDate.getTime()) {
            return ""; // Already available
        }

        // Same day thresholds as formatAvailableShort: under 7 days gives relative text, otherwise
        // a dated label.
        long days = compareDays(today, startDate);
        if (days < 7) {
            if (days == 1) return ctx.getResources().getString(R.string.available_next_day);
            else
                return String.format(ctx.getResources().getString(R.string.available_in_days), String.valueOf(days));

        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd. MMMM", new Locale("no"));
            return ctx.getResources().getString(R.string.available) + " " + dateFormat.format(startDate);

        }
    }

    /**
     * Epoch-millisecond overload that delegates to the Date version.
     */
    public static String formatAvailable(Context ctx, long validFrom_timestamp) {
        return formatAvailable(ctx, new Date(validFrom_timestamp));
    }

    /**
     * Format duration.
     *
     * @param duration duration in milliseconds
     * @return [hours h] minutes m
     */
    public static String formatDurationString(long duration) {
        // Seconds are dropped rather than rounded. For example, 3959000 ms gives 3959 s, which is
        // 1 hour and 5 minutes, printed as "1h 05m"; 300000 ms gives "5m".
        duration /= 1000;
        long minutes = duration / 60 % 60;
        long hours = duration / 3600;
        String minutesText = String.valueOf(minutes);
        if (minutes < 10) {
            minutesText = "0" + minutes;
        }
        // If Hour exists
        if (hours > 0) {
            return hours + "h " + minutesText + "m";
        }
        return minutes + "m";
    }

    public static String formatStorageSize(long bytes) {
        // Whole megabytes are taken first by integer division, so any remainder under 1 MB is
        // lost. Above 1024 MB the count is shown in GB with one decimal: 1536 MB gives "1.5 GB",
        // while exactly 1024 MB stays "1024 MB". The decimal separator follows the default locale.
        long mb = bytes / 1024 / 1024;
        if (mb > 1024) {
            DecimalFormat df = new DecimalFormat("#.0");
            return df.format(((double) mb)/1024) + " GB";
        } else {
            return mb + " MB";
        }
    }

    public static String formatPlayOrderLog(String debugInfo, int[] playOrder, int playOrderPosition) {
        // Every element, including the last, is followed by a comma. For example, {2,0,1} with
        // position 1 gives "... play_order=2,0,1, play_order_position=1".
        StringBuilder s = new StringBuilder();
        s.append(debugInfo).append(" - wrong values in response play_order. play_order=");
        for (int i : playOrder) {
            s.append(i).append(",");
        }
        s.append(" play_order_position=").append(playOrderPosition);

        return s.toString();
    }

}
