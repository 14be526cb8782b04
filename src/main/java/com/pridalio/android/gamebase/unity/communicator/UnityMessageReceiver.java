/*
 * Entry points through which Unity passes JSON requests to the native plugin. Each request is
 * parsed as a UnityMessage only to read its scheme, which picks a delegate from DelegateManager,
 * and the delegate receives the original JSON. Replies go back through UnityMessageSender,
 * addressed by the game object and method names parsed from JSON the delegate supplies; getSync
 * also returns a string directly. initialize creates an instance of a named class by reflection.
 */
package com.pridalio.android.gamebase.unity.communicator;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unity.communicator.message.UnityMessage;

public class UnityMessageReceiver {
    private static final String domain = GamebasePluginUtil.makeDomain(UnityMessageReceiver.class.getSimpleName());
    private static final String prefix = GamebasePluginUtil.makePrefix(UnityMessageReceiver.class.getSimpleName());

    public static void getAsync(final String jsonData) {
        // jsonData must be non-null; an empty string is logged and ignored, and no reply is sent
        // to Unity.
        if (jsonData.isEmpty()) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "jsonData is empty. Failed to recv unity message."));
            return;
        }

        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("getAsync jsonData : %s", GamebaseJsonUtil.toPrettyJsonString(jsonData))));

        Gson gson = new Gson();
        final UnityMessage unityMessage = gson.fromJson(jsonData, UnityMessage.class);

        // The reply is routed by names read from resultJsonData, not from the request, so the
        // delegate decides where the answer goes.
        DelegateManager.getAsyncDelegate(unityMessage.scheme).onAsyncDelegate(jsonData, (resultJsonData, resultMessage) -> {
            Gson resultGson = new Gson();
            UnityMessage resultUnityMessage = resultGson.fromJson(resultJsonData, UnityMessage.class);
            UnityMessageSender.getInstance().sendMessage(resultUnityMessage.gameObjectName, resultUnityMessage.responseMethodName, resultMessage);
        });
    }

    public static String getSync(final String jsonData) {
        // An empty request returns an empty string without calling any delegate.
        if (jsonData.isEmpty()) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "jsonData is empty. Failed to recv unity message."));
            return "";
        }

        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("getSync jsonData : %s", GamebaseJsonUtil.toPrettyJsonString(jsonData))));

        Gson gson = new Gson();
        final UnityMessage unityMessage = gson.fromJson(jsonData, UnityMessage.class);

        // The delegate's return value is the synchronous answer; its callback can also send a
        // message to Unity the same way getAsync does.
        String returnValue = DelegateManager.getSyncDelegate(unityMessage.scheme).onSyncDelegate(jsonData, (distinctData, resultPrefix) -> {
            Gson resultGson = new Gson();
            UnityMessage resultUnityMessage = resultGson.fromJson(distinctData, UnityMessage.class);
            UnityMessageSender.getInstance().sendMessage(resultUnityMessage.gameObjectName, resultUnityMessage.responseMethodName, resultPrefix);
        });

        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("getSync returnValue : %s", returnValue)));

        return returnValue;
    }

    public static void initialize(String className) {
        if (className.isEmpty()) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, "className is empty. Failed to initializeClass."));
            return;
        }

        Logger.d(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("initialize className : %s", className)));

        // Failures are logged and not rethrown, so a bad class name never reaches the caller as an
        // exception.
        try {
            initializeClass(className);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, String.format("initialize  failed : %s", className)));
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    private static void initializeClass(String className) throws Exception {
        try {
            // Needs an accessible no-argument constructor; the new instance is not kept, so only
            // the effects of loading and constructing the class remain.
            Class.forName(className).newInstance();
        } catch (Exception e) {
            // Wraps any reflection failure with the class name so initialize can log it.
            throw new Exception(String.format("Not supported className(%s)", className), e);
        }
    }
}
