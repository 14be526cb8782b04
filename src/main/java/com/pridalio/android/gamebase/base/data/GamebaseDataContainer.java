package com.pridalio.android.gamebase.base.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A result handed to the game as a JSON string (for example the terms result, which
 * PushConfiguration.from reads back).
 */
public class GamebaseDataContainer extends ValueObject {
    /**
     * Held exactly as given; null is not rejected.
     */
    private final String data;

    public GamebaseDataContainer(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
