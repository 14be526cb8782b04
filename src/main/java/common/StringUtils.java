package common;

/**
 * String checks of the push library.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Null counts as empty; whitespace-only text does not.
     */
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }
}
