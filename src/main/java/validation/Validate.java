package validation;

/**
 * Argument checks of the request builders: each throws when its value is missing.
 */
public final class Validate {
    private Validate() {
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Only null throws; an empty string passes, unlike checkNotEmpty.
     */
    public static void checkStringNotNull(String value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /**
     * Null throws IllegalArgumentException here, not NullPointerException.
     */
    public static void checkNotEmpty(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
    }
}
