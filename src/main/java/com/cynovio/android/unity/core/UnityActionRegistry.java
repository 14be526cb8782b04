package com.cynovio.android.unity.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The actions Unity can call, looked up by the request's URI. A later action with the same URI replaces one before.
 */
public final class UnityActionRegistry {
    private static final List<UnityAction> actions = new CopyOnWriteArrayList<>();

    private UnityActionRegistry() {
    }

    public static void registerAction(UnityAction action) {
        // The CopyOnWriteArrayList iterates over a snapshot, so removing inside the loop is
        // allowed.
        for (UnityAction registered : actions) {
            // Replacement compares URI strings exactly, but find matches patterns. Two different
            // patterns can therefore both match one request, and the earlier registered one wins.
            if (registered.getUri().toString().equals(action.getUri().toString())) {
                actions.remove(registered);
            }
        }
        actions.add(action);
    }

    /** The action whose URI matches the request's URI, or null when none does. */
    static UnityAction find(String uri) {
        for (UnityAction action : actions) {
            if (action.getUri().match(uri) != null) {
                return action;
            }
        }
        return null;
    }
}
