package com.pridalio.android.gamebase.serverpush;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * One server push as ServerPushEvent listeners get it: its type (e.g. "appKickout") and the push's
 * data (the JSON text the gateway sent as the frame's result, or null).
 */
public class ServerPushEventMessage extends ValueObject {
    public final String type;
    public final String data;

    /**
     * Both values are kept as given; data is null when the push carried no result.
     */
    public ServerPushEventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
