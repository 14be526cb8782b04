package com.pridalio.android.gamebase.plugin.communicator.message;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * A reply or event to the engine, serialized with Gson: the scheme and handle of the request it answers, the
 * error as the JSON text of GamebaseException.toJsonString() (null on success), the result data and extra data.
 */
public class NativeMessage {
    public String scheme;
    public int handle;
    /**
     * Gson writes this field under its own name, so renaming it changes the JSON the engine reads.
     */
    public String gamebase;
    public String jsonData;
    public String extraData;

    public NativeMessage(String scheme, int handle, GamebaseException error, String jsonData, String extraData) {
        this.scheme = scheme;
        this.handle = handle;
        // Stays null on success, which is how the engine tells success from failure.
        this.gamebase = error == null ? null : error.toJsonString();
        this.jsonData = jsonData;
        this.extraData = extraData;
    }
}
