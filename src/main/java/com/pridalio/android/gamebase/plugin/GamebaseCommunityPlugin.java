/*
 * Bridges the engine's openCommunityWithConfiguration scheme to Gamebase.Community. The request's
 * jsonData is read with Gson into the inner Configuration and converted to a
 * CommunityConfiguration, and the community is opened on the engine's current activity. The result
 * returns to the engine through the listener as a NativeMessage carrying the request's scheme and
 * handle. Parse failures reply with code 4, and synchronous failures while opening reply with
 * 12001.
 */
package com.pridalio.android.gamebase.plugin;

import android.graphics.Color;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.community.CommunityConfiguration;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

public class GamebaseCommunityPlugin
{
    private static class Scheme
    {
        public static final String COMMUNITY_API_OPEN_WITH_CONFIGURATION = "gamebase://openCommunityWithConfiguration";
    }

    /**
     * Gson target for jsonData, so field names must match the keys sent; the colour arrives as
     * four separate channel ints that are combined later.
     */
    public class Configuration
    {
        public String forcedURL;

        public int backgroundColorR;
        public int backgroundColorG;
        public int backgroundColorB;
        public int backgroundColorA;
    }

    private final String domain = GamebasePluginUtil.makeDomain(GamebaseCommunityPlugin.class.getSimpleName());
    private final String prefix = GamebasePluginUtil.makePrefix(GamebaseCommunityPlugin.class.getSimpleName());

    public GamebaseCommunityPlugin()
    {
        DelegateManager.addAsyncDelegate(Scheme.COMMUNITY_API_OPEN_WITH_CONFIGURATION, this::openCommunityWithConfiguration);
    }

    //////////////////////////////////////////////////
    // COMMUNITY
    //////////////////////////////////////////////////
    private void openCommunityWithConfiguration(String httpObject, GamebaseListener listener)
    {
        EngineMessage message = new Gson().fromJson(httpObject, EngineMessage.class);
        // Stays null when jsonData is null or empty, because Gson then returns null, and that null
        // is what reaches openCommunity.
        CommunityConfiguration communityConfiguration = null;

        try
        {
            Gson gson = new Gson();

            Configuration configuration = gson.fromJson(message.jsonData, Configuration.class);

            if (configuration != null)
            {
                communityConfiguration = CommunityConfiguration
                        .newBuilder()
                        .setForcedURL(configuration.forcedURL)
                        .setBackgroundColor(Color.argb(configuration.backgroundColorA, configuration.backgroundColorR, configuration.backgroundColorG, configuration.backgroundColorB))
                        .build();
            }
        } catch (Exception e)
        {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            listener.onSendMessage(httpObject, GamebasePluginUtil.makeErrorMessage(
                    message.scheme,
                    message.handle,
                    4,
                    domain,
                    e));
            return;
        }

        try
        {
            // The reply is sent whenever openCommunity calls back, not when this method returns;
            // the callback's argument fills the third NativeMessage slot, and no data is attached.
            Gamebase.Community.openCommunity(GamebaseEngine.getCurrentActivity(), communityConfiguration, e -> listener.onSendMessage(httpObject, new NativeMessage(
                    message.scheme,
                    message.handle,
                    e,
                    null,
                    null)));
        } catch (Exception e)
        {
            // Catches only what openCommunity throws during the call itself; in that case the
            // engine gets an error reply instead of the callback's reply.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));

            listener.onSendMessage(httpObject, GamebasePluginUtil.makeErrorMessage(
                    message.scheme,
                    message.handle,
                    12001,
                    domain,
                    e));
        }
    }
}
