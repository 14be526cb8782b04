package util;

/**
 * Stand-in for the decoder of the scrambled host constants (logging/endpoint/LogServerUrls,
 * LogConfigUrls). The hosts stay hidden: this decodes nothing and hands its first input back
 * unchanged. The logger reaches its servers through settings (manifest meta-data) instead.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * Returns the first argument unchanged; the second is ignored.
     */
    public static String restore(String first, String second) {
        return first;
    }
}
