package com.pridalio.android.gamebase.unity.communicator.message;

import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;

/**
 * Message data used when communicating with Unity.
 */
public class UnityMessage extends EngineMessage {
    
    /**
     * Starts as an empty string rather than null until a caller sets it.
     */
    public String gameObjectName = "";
    
    public String responseMethodName = "";
    
}
