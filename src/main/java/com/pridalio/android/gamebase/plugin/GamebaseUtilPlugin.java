package com.pridalio.android.gamebase.plugin;

import android.widget.Toast;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebaseJsonUtil;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.plugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseEngine;
import com.pridalio.android.gamebase.plugin.communicator.GamebaseListener;
import com.pridalio.android.gamebase.plugin.communicator.message.EngineMessage;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

import org.json.JSONObject;

public class GamebaseUtilPlugin {

    /**
     * domain appears only in showAlertEvent's error replies. prefix tags every log line.
     */
    private final String domain = GamebasePluginUtil.makeDomain(GamebaseUtilPlugin.class.getSimpleName());
    private final String prefix = GamebasePluginUtil.makePrefix(GamebaseUtilPlugin.class.getSimpleName());

    /**
     * These are the duration codes the engine sends. showToastWithType maps 0 to
     * Toast.LENGTH_SHORT and 1 to Toast.LENGTH_LONG.
     */
    public static final int TOAST_LENGTH_SHORT = 0x00;
    public static final int TOAST_LENGTH_LONG  = 0x01;

    /**
     * Each string must match the scheme the engine sends for that request.
     */
    private class Scheme {
        public static final String UTIL_API_SHOW_ALERT              = "gamebase://showAlert";
        public static final String UTIL_API_SHOW_TOAST_WITH_TYPE    = "gamebase://showToastWithType";
        public static final String UTIL_API_SHOW_ALERT_EVENT        = "gamebase://showAlertEvent";
    }

    public GamebaseUtilPlugin() {
        DelegateManager.addAsyncDelegate(Scheme.UTIL_API_SHOW_TOAST_WITH_TYPE, (jsonData, listener) -> this.showToastWithType(jsonData, listener));
        DelegateManager.addAsyncDelegate(Scheme.UTIL_API_SHOW_ALERT, (jsonData, listener) -> this.showAlert(jsonData, listener));
        DelegateManager.addAsyncDelegate(Scheme.UTIL_API_SHOW_ALERT_EVENT, (jsonData, listener) -> this.showAlertEvent(jsonData, listener));
    }

    /**
     * The listener is never called, so the engine gets no reply for this request, whether it
     * succeeds or fails.
     */
    private void showAlert(String param, GamebaseListener listener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(param, EngineMessage.class);

        String title, msg;
        try {
            // Malformed jsonData throws here; the exception is logged and the method returns
            // without showing anything.
            JSONObject json = new JSONObject(message.jsonData);
            title = GamebaseJsonUtil.optString(json, "title");
            msg = GamebaseJsonUtil.optString(json, "message");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        try {
            Gamebase.Util.showAlert(GamebaseEngine.getCurrentActivity(), title, msg);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
        }
    }

    /**
     * This differs from showAlert in that it replies to the engine, both on errors and when the
     * alert is dismissed through its click listener.
     */
    private void showAlertEvent(String param, GamebaseListener listener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(param, EngineMessage.class);

        String title, msg;
        try {
            JSONObject json = new JSONObject(message.jsonData);
            title = GamebaseJsonUtil.optString(json, "title");
            msg = GamebaseJsonUtil.optString(json, "message");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(param,
                    GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 4, domain, e));
            return;
        }

        try {
            // The reply is sent from the dialog's click listener with no error and no data. The
            // engine's request therefore completes only when that listener is invoked.
            Gamebase.Util.showAlert(GamebaseEngine.getCurrentActivity(), title, msg, (dialog, which) -> {
                listener.onSendMessage(param,
                        new NativeMessage(message.scheme, message.handle, null, null, null));
            });
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            listener.onSendMessage(param,
                    GamebasePluginUtil.makeErrorMessage(message.scheme, message.handle, 12001, domain, e));
        }
    }

    private void showToastWithType(String param, GamebaseListener listener) {
        Gson gson = new Gson();
        EngineMessage message = gson.fromJson(param, EngineMessage.class);

        String msg;
        int duration;
        try {
            JSONObject json = new JSONObject(message.jsonData);
            msg = GamebaseJsonUtil.optString(json, "message");
            // optInt returns 0 when "duration" is missing or not numeric, so such a request shows
            // a short toast.
            duration = json.optInt("duration");
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        // Only 0 and 1 are handled. A duration of 2, for example, matches neither branch and shows
        // no toast. No reply is sent either way.
        if (duration == TOAST_LENGTH_SHORT) {
            Gamebase.Util.showToast(GamebaseEngine.getCurrentActivity(), msg, Toast.LENGTH_SHORT);
        } else if (duration == TOAST_LENGTH_LONG) {
            Gamebase.Util.showToast(GamebaseEngine.getCurrentActivity(), msg, Toast.LENGTH_LONG);
        }
    }
}
