package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class, which this machine doesn't have: the host sets the current activity,
 * and each message that the SDK sends to a Unity GameObject is printed as "gameObject.method: message".
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + "." + method + ": " + message);
    }
}
