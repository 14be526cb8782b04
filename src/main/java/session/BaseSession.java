/*
 * Creates a random session id once per object, but only once at least one activity exists.
 * startSession creates it immediately when an activity is already counted; otherwise it waits for
 * the next activity creation. Subclasses persist the new id through saveSessionId.
 */
package session;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;

public abstract class BaseSession implements SessionState {
    private String sessionId;
    /**
     * Once true it stays true, so repeated startSession calls never replace the id.
     */
    private boolean created = false;

    private void createSession() {
        if (created) {
            return;
        }

        sessionId = UUID.randomUUID().toString();
        // Saved before created flips to true, so isCreated reports true only after the subclass
        // has received the id.
        saveSessionId(sessionId);
        created = true;
    }

    protected abstract void saveSessionId(@NonNull String sessionId);

    @Override
    public boolean isCreated() {
        return created;
    }

    @Nullable
    @Override
    public String getSessionId() {
        // Null until a session has been created.
        return sessionId;
    }

    public void startSession() {
        if (ActivityLifecycleTracker.getActivityCount() > 0) {
            createSession();
        } else {
            // Wait for the first activity before creating the session
            ActivityLifecycleTracker.registerCallbacks(new ActivityLifecycleTracker.LifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                    // Unregisters on the first creation so later activities trigger nothing; each
                    // startSession call made before any activity registers its own listener, but
                    // the created flag keeps only the first id.
                    ActivityLifecycleTracker.unregisterCallbacks(this);
                    createSession();
                }
                @Override public void onActivityStarted(@NonNull Activity activity) {}
                @Override public void onActivityResumed(@NonNull Activity activity) {}
                @Override public void onActivityPaused(@NonNull Activity activity) {}
                @Override public void onActivityStopped(@NonNull Activity activity) {}
                @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}
                @Override public void onActivityDestroyed(@NonNull Activity activity) {}
            });
        }
    }
}
