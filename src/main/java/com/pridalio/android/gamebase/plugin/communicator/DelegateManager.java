/*
 * Global registry that maps scheme strings to sync or async handlers. Static maps make every
 * registration visible to every lookup.
 */
package com.pridalio.android.gamebase.plugin.communicator;

import java.util.HashMap;
import java.util.Map;

public class DelegateManager {
    /**
     * Keys are schemes. put replaces an existing handler for the same scheme, and get returns null
     * for a scheme that was never registered.
     */
    private static final Map<String, SyncListener> syncDelegateMap = new HashMap<>();
    private static final Map<String, AsyncListener> asyncDelegateMap = new HashMap<>();

    /**
     * Sync handlers return their reply as a String; async handlers reply later through the
     * listener.
     */
    public interface SyncListener {
        String onSyncDelegate(String message, GamebaseListener gamebaseListener);
    }

    public interface AsyncListener {
        void onAsyncDelegate(String message, GamebaseListener gamebaseListener);
    }

    public static void addAsyncDelegate(String scheme, AsyncListener listener) {
        asyncDelegateMap.put(scheme, listener);
    }

    public static void addSyncDelegate(String scheme, SyncListener listener) {
        syncDelegateMap.put(scheme, listener);
    }

    public static AsyncListener getAsyncDelegate(String scheme) {
        return asyncDelegateMap.get(scheme);
    }

    public static SyncListener getSyncDelegate(String scheme) {
        return syncDelegateMap.get(scheme);
    }
}
