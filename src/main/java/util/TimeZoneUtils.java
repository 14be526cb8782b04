/*
 * Gives the default time zone's ID, such as "Europe/Paris".
 */
package util;

import java.util.TimeZone;

public final class TimeZoneUtils {
    private TimeZoneUtils() {
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }
}
