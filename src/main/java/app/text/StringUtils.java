package app.text;

/**
 * String checks of the notification helpers.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(CharSequence value) {
        // Text that trims to nothing, such as spaces or tabs only, counts as blank.
        return value == null || value.toString().trim().isEmpty();
    }
}
