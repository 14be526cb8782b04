/*
 * Bridges engine requests to Gamebase analytics. The constructor registers two async delegates by
 * scheme. Each handler parses the EngineMessage, reads its fields from jsonData and forwards them
 * to Gamebase.Analytics. Neither handler calls the listener, so the engine gets no reply on these
 * schemes, and a jsonData parse failure is only logged.
 */
package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;

import org.json.JSONObject;

public class GamebaseAnalyticsPlugin
{
    /**
     * Key names read from the request's jsonData object.
     */
    private static final String CHANNEL_ID = "channelId";
    private static final String CHARACTER_ID = "characterId";
    private static final String CLASS_ID = "characterClassId";

    private static final String USER_LEVEL = "userLevel";

    private static final String LEVEL_UP_TIME = "levelUpTime";

    private static class Scheme
    {
        public static final String ANALYTICS_API_SET_GAME_USER_DATA = "gamebase://setGameUserData";
        public static final String ANALYTICS_API_TRACE_LEVEL_UP = "gamebase://traceLevelUp";
    }

    private final String domain = GamebasePluginUtil.makeDomain(GamebaseAnalyticsPlugin.class.getSimpleName());
    /**
     * Put in front of every warning this plugin logs.
     */
    private final String prefix = GamebasePluginUtil.makePrefix(GamebaseAnalyticsPlugin.class.getSimpleName());

    /**
     * Registration is a side effect of construction, so these schemes are routed only after an
     * instance exists.
     */
    public GamebaseAnalyticsPlugin()
    {
        DelegateManager.addAsyncDelegate(Scheme.ANALYTICS_API_SET_GAME_USER_DATA, this::setGameUserData);
        DelegateManager.addAsyncDelegate(Scheme.ANALYTICS_API_TRACE_LEVEL_UP, this::traceLevelUp);
    }

    //////////////////////////////////////////////////
    // EVENT
    //////////////////////////////////////////////////
    private void setGameUserData(String reqString, GamebaseListener listener)
    {
        // This parse sits outside the try, so an exception from Gson here goes to the delegate's
        // caller and is not logged by this method.
        EngineMessage message = new Gson().fromJson(reqString, EngineMessage.class);

        int userLevel;
        String channelId;
        String characterId;
        String classId;

        try
        {

            // If jsonData cannot be read as a JSON object, the constructor throws, and the call
            // ends after a warning without sending anything to analytics.
            JSONObject jsonObject = new JSONObject(message.jsonData);
            // optInt yields 0 when userLevel is absent or not numeric, so a request without it
            // still goes through with level 0.
            userLevel = jsonObject.optInt(USER_LEVEL);
            channelId = GamebaseJsonUtil.optString(jsonObject, CHANNEL_ID);
            characterId = GamebaseJsonUtil.optString(jsonObject, CHARACTER_ID);
            classId = GamebaseJsonUtil.optString(jsonObject, CLASS_ID);
        } catch (Exception e)
        {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            return;
        }

        GameUserData gameUserData = new GameUserData(userLevel);
        gameUserData.channelId = channelId;
        gameUserData.characterId = characterId;
        gameUserData.classId = classId;

        Gamebase.Analytics.setGameUserData(gameUserData);
    }

    private void traceLevelUp(String reqString, GamebaseListener listener)
    {
        EngineMessage message = new Gson().fromJson(reqString, EngineMessage.class);

        int userLevel;
        long levelUpTime;

        try
        {

            JSONObject jsonObject = new JSONObject(message.jsonData);
            userLevel = jsonObject.optInt(USER_LEVEL);
            // optLong yields 0 when levelUpTime is missing or not numeric; the value is passed on
            // unchanged, with no unit conversion.
            levelUpTime = jsonObject.optLong(LEVEL_UP_TIME);
        } catch (Exception e)
        {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            return;
        }

        Gamebase.Analytics.traceLevelUp(new LevelUpData(userLevel, levelUpTime));
    }
}
