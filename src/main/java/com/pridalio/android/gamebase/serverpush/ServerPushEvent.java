package com.pridalio.android.gamebase.serverpush;

/**
 * A listener of the server pushes ServerPushEventManager hands on (addServerPushEvent): each push
 * arrives, on the main thread, as its type and its data.
 */
public interface ServerPushEvent {
    /**
     * Called on the main thread.
     */
    void onReceive(ServerPushEventMessage message);
}
