package com.alremex.tvphoto.video;

import java.util.Locale;

public class Util {
    /**
     * Formats a duration in milliseconds as "m:ss", or "h:mm:ss" from one hour, with a leading
     * "-" when negative (a remaining time) is asked for.
     */
    public static String getDurationString(long durationMs, boolean negative) {
        long totalSeconds = Math.abs(durationMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        String text = hours > 0
                ? String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
        return negative ? "-" + text : text;
    }
}
