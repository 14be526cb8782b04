/*
 * Log entry of type and level SESSION that carries the session id in a SessionID field; its
 * Builder requires a non-null id before constructing it.
 */
package session;

import androidx.annotation.NonNull;

import util.ThreadChecker;
import logger.LogEntry;
import logger.LogLevel;

/**
 * Session cookie entry.
 */
public class SessionCookie extends LogEntry {

    private SessionCookie(Builder builder) {
        super(LogEntry.newBuilder()
            .setType("SESSION")
            .setLevel(LogLevel.SESSION)
            .setMessage("SESSION")
            .build());
        // putField can only run after the super call, which must come first in the constructor.
        putField("SessionID", builder.sessionId);
    }

    public static final class Builder {
        private String sessionId;

        /**
         * Sets sessionId.
         *
         * @param sessionId Session id
         * @return This Builder instance
         */
        public Builder setSessionId(@NonNull String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Creates {@link SessionCookie} entry.
         *
         * @return {@link SessionCookie} entry.
         */
        @NonNull
        public SessionCookie build() {
            // Rejects a missing id here, so the private constructor always receives one.
            ThreadChecker.checkNotNull(sessionId, "Session id cannot be null.");
            return new SessionCookie(this);
        }
    }
}
