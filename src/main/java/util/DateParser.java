package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses the push server's ISO-8601 date-times ("2024-01-31T10:00:00.000+09:00" and the forms
 * without milliseconds or with "Z"); null when the text fits none of them.
 */
public final class DateParser {
    /**
     * Tried in order. The last pattern has no zone, so it reads in the device's default time zone.
     * XXX also accepts "Z".
     */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss"};

    private DateParser() {
    }

    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : PATTERNS) {
            try {
                // A new formatter on every try, since SimpleDateFormat is not thread-safe.
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
