package dateutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /**
     * ISO-8601 with milliseconds and the local offset, e.g. "2024-01-31T10:00:00.000+09:00".
     */
    public static String format(Date date) {
        // A new formatter on each call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(date);
    }
}
