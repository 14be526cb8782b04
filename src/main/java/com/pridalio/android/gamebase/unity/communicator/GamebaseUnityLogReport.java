/*
 * Forwards each log report string to Unity by sending it to the OnLogReport method of the game
 * object named by GAME_OBJECT_NAME.
 */
package com.pridalio.android.gamebase.unity.communicator;

import com.pridalio.android.gamebase.plugin.communicator.GamebaseLogReport;
import com.unity3d.player.UnityPlayer;

public class GamebaseUnityLogReport implements GamebaseLogReport {
    private static final String GAME_OBJECT_NAME = "PLUGIN_TYPE";
    private static final String RESPONSE_METHOD_NAME = "OnLogReport";

    @Override
    public void onSendReport(String log) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, RESPONSE_METHOD_NAME, log);
    }
}
