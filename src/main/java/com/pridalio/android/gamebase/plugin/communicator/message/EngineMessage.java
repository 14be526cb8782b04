package com.pridalio.android.gamebase.plugin.communicator.message;

/**
 * A request from the engine, read with Gson: the scheme it calls, the engine's handle for the reply, the call's
 * JSON data and extra data.
 */
public class EngineMessage {
    public String scheme;
    /**
     * 0 when the request has no handle.
     */
    public int handle;
    public String jsonData;
    public String extraData;
}
