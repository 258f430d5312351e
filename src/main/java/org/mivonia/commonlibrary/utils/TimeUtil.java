package org.mivonia.commonlibrary.utils;

import java.util.Locale;

/**
 * Time formatting for players and lists.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Formats milliseconds as "mm:ss", or "h:mm:ss" when withHours is set or the time reaches an
     * hour. Negative times count as zero.
     */
    public static String formatDuration(boolean withHours, long ms) {
        long totalSeconds = Math.max(0, ms) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (withHours || hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
