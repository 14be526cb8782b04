package com.pridalio.android.gamebase.plugin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import java.lang.reflect.Type;

public class GamebasePushPlugin {
    /**
     * Both values come from the class's simple name. domain goes into every error reply and prefix
     * into every log line, so renaming the class changes both.
     */
    private final String domain = GamebasePluginUtil.makeDomain(GamebasePushPlugin.class.getSimpleName());
    private final String prefix = GamebasePluginUtil.makePrefix(GamebasePushPlugin.class.getSimpleName());

    /**
     * Requests are routed by these strings, so each must match exactly the scheme the engine
     * sends. The constructor registers one handler per key.
     */
    private static class Scheme {
        public static final String PUSH_API_REGISTER_PUSH = "gamebase://registerPush";
        public static final String PUSH_API_QUERY_PUSH = "gamebase://queryPush";
        public static final String PUSH_API_REGISTER_PUSH_WITH_OPTION = "gamebase://registerPushWithOption";
        public static final String PUSH_API_QUERY_TOKEN_INFO = "gamebase://queryTokenInfo";
        public static final String PUSH_API_GET_NOTIFICATION_OPTIONS = "gamebase://getNotificationOptions";
        public static final String PUSH_API_QUERY_NOTIFICATION_ALLOWED = "gamebase://queryNotificationAllowed";
    }

    /**
     * Handlers exist only once an instance is built. getNotificationOptions is the one sync
     * delegate because it returns its value directly instead of through the listener.
     */
    public GamebasePushPlugin() {
        DelegateManager.addAsyncDelegate(Scheme.PUSH_API_REGISTER_PUSH, (jsonData, listener) -> this.registerPush(jsonData, listener));
        DelegateManager.addAsyncDelegate(Scheme.PUSH_API_QUERY_PUSH, (jsonData, listener) -> this.queryPush(jsonData, listener));
        DelegateManager.addAsyncDelegate(Scheme.PUSH_API_REGISTER_PUSH_WITH_OPTION, (jsonData, listener) -> this.registerPushWithOption(jsonData, listener));
        DelegateManager.addAsyncDelegate(Scheme.PUSH_API_QUERY_TOKEN_INFO, (jsonData, listener) -> this.queryTokenInfo(jsonData, listener));
        DelegateManager.addSyncDelegate(Scheme.PUSH_API_GET_NOTIFICATION_OPTIONS, (jsonData, listener) -> this.getNotificationOptions(jsonData, listener));
        DelegateManager.addAsyncDelegate(Scheme.PUSH_API_QUERY_NOTIFICATION_ALLOWED, (jsonData, listener) -> this.queryNotificationAllowed(jsonData, listener));
    }

    /**
     * param and listener are unused here. The returned string is the whole reply, and a null
     * options object gives an empty string.
     */
    private String getNotificationOptions(String param, GamebaseListener listener) {
        ValueObject options = Gamebase.Push.getNotificationOptions(GamebaseEngine.getCurrentActivity());

        String optionsValues = "";
        if (options != null) {
            optionsValues = options.toJsonString();
        }

        return optionsValues;
    }

    private void queryNotificationAllowed(String param, GamebaseListener listener) {
        Gson gson = new Gson();
        // The message is parsed before the try because the catch block needs its scheme and handle
        // to address the error reply to the same request.
        EngineMessage message = gson.fromJson(param, EngineMessage.class);
        try {
            // The callback may run after this method has returned. The Boolean is sent as its
            // string form, for example "true", in the result slot.
            Gamebase.Push.queryNotificationAllowed(GamebaseEngine.getCurrentActivity(), (isAllowed, error) -> {
                listener.onSendMessage(param, new NativeMessage(
                        message.scheme,
                        message.handle,
                        error,
                        isAllowed.toString(),
                        null
                ));
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the call reach this block. Failures the SDK
            // reports through the callback travel in the error field of the NativeMessage instead.
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(param,
                    GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001, domain, e));
        }
    }

    private void queryPush(String param, GamebaseListener listener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(param, EngineMessage.class);

        try {
            Gamebase.Push.queryPush(GamebaseEngine.getCurrentActivity(), (pushConfiguration, error) -> {
                // A null configuration is sent as an empty string, together with whatever error
                // the callback supplied.
                String resultValues = "";
                if (pushConfiguration != null) {
                    resultValues = pushConfiguration.toJsonString();
                }

                listener.onSendMessage(param, new NativeMessage(message.scheme, message.handle, error, resultValues, null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(param, GamebasePluginUtil.makeErrorMessage(
                    message.scheme, message.handle, 12001, domain, e));
        }
    }

    private void queryTokenInfo(String param, GamebaseListener listener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(param, EngineMessage.class);

        try {
            Gamebase.Push.queryTokenInfo(GamebaseEngine.getCurrentActivity(), (pushTokenInfo, error) -> {
                // This follows the same pattern as queryPush: token info is serialized with
                // toJsonString, and null becomes an empty string.
                String resultValues = "";
                if (pushTokenInfo != null) {
                    resultValues = pushTokenInfo.toJsonString();
                }

                listener.onSendMessage(param, new NativeMessage(message.scheme, message.handle, error, resultValues, null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(param, GamebasePluginUtil.makeErrorMessage(
                    message.scheme, message.handle, 12001, domain, e));
        }
    }

    private void registerPush(final String param, final GamebaseListener listener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(param, EngineMessage.class);
        // The configuration is read straight from the request's jsonData field. Unlike
        // registerPushWithOption, there is no separate parse step with its own error code.
        PushConfiguration pushConfiguration = gson.fromJson(message.jsonData, PushConfiguration.class);

        try {
            Gamebase.Push.registerPush(GamebaseEngine.getCurrentActivity(), pushConfiguration, error -> {
                // Registration reports only success or an error, so the result slot is null.
                listener.onSendMessage(param, new NativeMessage(message.scheme, message.handle, error, null, null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(param, GamebasePluginUtil.makeErrorMessage(
                    message.scheme, message.handle, 12001, domain, e));
        }
    }

    private void registerPushWithOption(final String param, final GamebaseListener listener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(param, EngineMessage.class);

        // Each value stays null when its field is absent, and registerPush then receives null for
        // that part.
        PushConfiguration pushConfiguration = null;
        GamebaseNotificationOptions options = null;
        try {
            // jsonData carries the push configuration and extraData carries the notification
            // options. Each is parsed only when present, so a request with just one of them still
            // goes through.
            if (message.jsonData != null) {
                Type pushConfigurationType = new TypeToken<PushConfiguration>() {
                }.getType();
                pushConfiguration = gson.fromJson(message.jsonData, pushConfigurationType);
            }

            if (message.extraData != null) {
                Type notificationOptionsType = new TypeToken<GamebaseNotificationOptions>() {
                }.getType();
                options = gson.fromJson(message.extraData, notificationOptionsType);
            }
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(param, GamebasePluginUtil.makeErrorMessage(
                    message.scheme, message.handle, 4, domain, e));
            return;
        }

        try {
            // This is the overload that takes notification options alongside the configuration.
            Gamebase.Push.registerPush(GamebaseEngine.getCurrentActivity(), pushConfiguration, options, error -> {
                listener.onSendMessage(param, new NativeMessage(message.scheme, message.handle, error, null, null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(param, GamebasePluginUtil.makeErrorMessage(
                    message.scheme, message.handle, 12001, domain, e));
        }
    }
}
