package app.queue;

public final class UrlHelper {
    private UrlHelper() {
    }

    /**
     * Trims the URL and collapses doubled slashes after the scheme's "//".
     */
    public static String normalize(String url) {
        String trimmed = url.trim();
        int start = trimmed.indexOf("://");
        if (start < 0) {
            return trimmed.replaceAll("/{2,}", "/");
        }
        return trimmed.substring(0, start + 3) + trimmed.substring(start + 3).replaceAll("/{2,}", "/");
    }
}
