package com.pridalio.android.gamebase.event.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** One event handed to the game's GamebaseEventHandlers: its category and its JSON data. */
public class GamebaseEventMessage extends ValueObject {
    /**
     * Names the event kind, such as "loggedOut" or "pushClickAction".
     */
    public final String category;
    /**
     * JSON text whose shape depends on the category.
     */
    public final String data;

    public GamebaseEventMessage(String category, String data) {
        this.category = category;
        this.data = data;
    }
}
