/*
 * Read-only view of a session: whether it exists and its id.
 */
package session;

import androidx.annotation.Nullable;

public interface SessionState {
    boolean isCreated();
    @Nullable
    String getSessionId();
}
