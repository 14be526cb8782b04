package com.pridalio.android.gamebase.plugin.communicator;

import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

/**
 * Sends a plugin's reply to the engine: jsonData is the request as the engine sent it (it names where the reply
 * goes), message the reply.
 */
public interface GamebaseListener {
    /**
     * jsonData is passed back as received so the engine can route the reply.
     */
    void onSendMessage(String jsonData, NativeMessage message);
}
