package com.cynovio.android.unity.core.uri;

import java.util.HashMap;
import java.util.Map;

/**
 * An action's URI, such as "toast://core/getUserId"; a path segment written "{name}" is a path variable
 * ("toast://logger/{projectKey}/log" matches "toast://logger/abc/log" with projectKey = "abc").
 */
public final class CynoVioUnityUri {
    private final String uri;
    private final String[] segments;

    private CynoVioUnityUri(String uri) {
        this.uri = uri;
        // The -1 limit keeps trailing empty segments, so "a/b/" splits into three parts and never
        // matches "a/b".
        this.segments = uri.split("/", -1);
    }

    public static CynoVioUnityUri parse(String uri) {
        return new CynoVioUnityUri(uri);
    }

    /**
     * The path variables of a request URI this template matches, or null when it does not match.
     */
    public Map<String, String> match(String requestUri) {
        String[] parts = requestUri.split("/", -1);
        // Templates and requests must have the same number of segments; a variable never spans a
        // slash.
        if (parts.length != segments.length) {
            return null;
        }
        Map<String, String> variables = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            String segment = segments[i];
            // A segment needs something between the braces to be a variable; "{}" is compared
            // literally.
            if (segment.length() > 2 && segment.startsWith("{") && segment.endsWith("}")) {
                if (parts[i].isEmpty()) {
                    return null;
                }
                // If a name appears twice in the template, the later part wins.
                variables.put(segment.substring(1, segment.length() - 1), parts[i]);
            } else if (!segment.equals(parts[i])) {
                return null;
            }
        }
        // A template with no variables that matches gives an empty map, not null.
        return variables;
    }

    @Override
    public String toString() {
        return uri;
    }
}
