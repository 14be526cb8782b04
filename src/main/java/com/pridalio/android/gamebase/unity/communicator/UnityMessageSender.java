/*
 * Serializes a plugin reply to JSON with Gson and passes it to UnityPlayer.UnitySendMessage,
 * addressed by GameObject and method name, through one eagerly created shared instance.
 */
package com.pridalio.android.gamebase.unity.communicator;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;
import com.unity3d.player.UnityPlayer;

/** Sends the plugins' replies to a Unity GameObject's method, as JSON. */
public class UnityMessageSender {
    private static final UnityMessageSender instance = new UnityMessageSender();

    public static UnityMessageSender getInstance() {
        return instance;
    }

    public void sendMessage(String gameObjectName, String methodName, NativeMessage message) {
        // A new Gson is built on each call, and the whole NativeMessage becomes the one string
        // argument.
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, new Gson().toJson(message));
    }
}
