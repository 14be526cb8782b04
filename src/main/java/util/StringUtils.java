/*
 * Null-tolerant string helpers that treat null and zero length alike.
 */
package util;

/**
 * String checks of the client libraries.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * The same test as isEmpty, under a second name.
     */
    public static boolean isNullOrEmpty(CharSequence value) {
        return isEmpty(value);
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
