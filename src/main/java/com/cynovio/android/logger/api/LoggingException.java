package com.cynovio.android.logger.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A failed log send. The detail's category says what failed, which decides whether the logs are
 * kept for a later retry: {@link Detail#NETWORK} (no answer), {@link Detail#SERVER} (the
 * collector failed), {@link Detail#RESPONSE} (the answer could not be read),
 * {@link Detail#REQUEST} (the collector refused the request); {@link Detail#RESULT} for a log
 * the collector answered as failed.
 */
public class LoggingException extends Exception {

    private final int code;
    private final Detail detail;

    public LoggingException(int code, String message) {
        // Without a category, the failure is a per-log RESULT.
        this(code, message, Detail.RESULT, null);
    }

    /**
     * LogApiClient passes the HTTP status as code, or -1 when no status came.
     */
    public LoggingException(int code, String message, int category, Throwable cause) {
        super(message, cause);
        this.code = code;
        // The code and message are copied into the detail's extras, so a reader of the detail
        // alone has them; the map is read-only after this.
        Map<String, Object> extras = new HashMap<>();
        extras.put("code", code);
        extras.put("message", message);
        this.detail = new Detail(category, extras);
    }

    public int getCode() {
        return code;
    }

    public Detail getDetail() {
        return detail;
    }

    public static class Detail {
        /**
         * Plain ints that callers compare against these constants, so each must stay distinct.
         */
        public static final int RESULT = 0;
        public static final int NETWORK = 1;
        public static final int SERVER = 2;
        public static final int RESPONSE = 3;
        public static final int REQUEST = 4;

        private final int category;
        private final Map<String, Object> extras;

        Detail(int category, Map<String, Object> extras) {
            this.category = category;
            this.extras = Collections.unmodifiableMap(extras);
        }

        public int getCategory() {
            return category;
        }

        public Map<String, Object> getExtras() {
            return extras;
        }
    }
}
