/*
 * Registers Unity as the engine: sets the engine type, supplies the current activity by reading
 * UnityPlayer.currentActivity at each call, and installs the Unity log reporter.
 */
package com.pridalio.android.gamebase.unity.communicator;

import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.unity3d.player.UnityPlayer;

public class GamebaseUnityPlugin {
    public static void setEngineInformation() {
        GamebaseEngine.ENGINE_TYPE = "UNITY";
        GamebaseEngine.setGamebaseCurrentActivityListener(() -> UnityPlayer.currentActivity);
        GamebaseEngine.setLogReport(new GamebaseUnityLogReport());
    }
}
