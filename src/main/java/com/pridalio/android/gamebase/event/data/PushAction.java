package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A notification button's action as the game receives it in the "pushClickAction" event.
 */
public class PushAction extends ValueObject {
    /**
     * The data of a "pushClickAction" event.
     */
    public String actionType;
    public PushMessage message;
    public String userText;

    /**
     * Parses the event's data string.
     */
    public static PushAction from(String json) {
        return ValueObject.fromJson(json, PushAction.class);
    }
}
