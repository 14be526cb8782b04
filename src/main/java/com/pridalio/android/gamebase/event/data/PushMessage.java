package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A push message as the game receives it in the "pushReceivedMessage" and "pushClickMessage"
 * events; extras is the JSON text of the message's extras.
 */
public class PushMessage extends ValueObject {
    public String id;
    public String title;
    public String body;
    /**
     * Still JSON text, so it needs a second parse to read single extras.
     */
    public String extras;

    /**
     * Parses the event's data string.
     */
    public static PushMessage from(String json) {
        return ValueObject.fromJson(json, PushMessage.class);
    }
}
