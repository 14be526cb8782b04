/*
 * Reacts to a kick-out server push by ending the session and, when asked, showing a blocking alert
 * before the caller's push callback is answered. handle registers the push's stamp in a static map
 * of pending callbacks, then, as the push's flags ask, stops the heartbeat, requests logout and
 * disconnects the web socket. Without a popup the stamp is resolved at once. With one,
 * KickoutAlertActivity is started with the stamp and, when it is destroyed, calls back through the
 * static KickoutCallback into resolveCallback. Resolving removes the stamp, so each registered
 * callback runs at most once.
 */
package com.pridalio.android.gamebase.serverpush.kickout;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.AuthStaticWrapper;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushHandler;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class KickoutEventHandler extends ServerPushHandler {

    public interface KickoutCallback {
        void onCallback(String callbackStamp);
    }

    // Bound to the most recently created handler.
    private static KickoutCallback callback;

    /**
     * KickoutAlertActivity reads this when it is destroyed; it is null until a handler has been
     * constructed.
     */
    public static KickoutCallback getCallback() {
        return callback;
    }

    // This is the list saving the stamp and callback to prevent the callback was called multiple times.
    private static Map<String, ServerPushCallback> pendingCallbacks = new ConcurrentHashMap<>();

    /**
     * Stamp of the push this instance is handling; it is sent to the alert activity and used to
     * resolve the callback when no popup is shown.
     */
    private String currentStamp;

    public KickoutEventHandler(ServerPushData data) {
        super(data);
        // Each new instance rebinds the shared callback to its own resolveCallback.
        callback = stamp -> resolveCallback(stamp);
    }

    /**
     * Both values are read once, when the handler is constructed, not when handle runs.
     */
    public String userId = Gamebase.getUserID();
    public Context context = GamebaseSystemInfo.getInstance().getApplicationContext();

    @Override
    public void handle(final ServerPushCallback callback) {
        String nowStamp;

        synchronized (this) {
            nowStamp = data.stamp;

            // A stamp already in the map means an earlier push with that stamp has not been
            // resolved yet, so this push is dropped and its callback is not called.
            if (pendingCallbacks.containsKey(nowStamp)) {
                Logger.d("KickoutEventHandler", "KickoutMessage is already arrived and is on the process.This event " +
                        "is ignored until all processes will be finished.");
                return;
            }

            currentStamp = nowStamp;
            
            pendingCallbacks.put(nowStamp, callback);
        }

        // With no user ID the method stops here, and the stamp stays in the map.
        if (Objects.isNull(userId)) {
            return;
        }

        // Teardown runs before any popup, so the session is already ended while the alert is on
        // screen.
        stopHeartbeat();
        logoutIfNeeded();
        closeWebSocket();

        if (isPopupEnabled() == false) {
            Logger.d("KickoutEventHandler", "You set the enableKickoutPopup to false. Therefore, The Kickout Popup would be not shown.");
            resolveCallback(currentStamp);
            return;
        }

        showKickoutAlert();
    }

    private void resolveCallback(String stamp) {
        // Using remove instead of get makes one call per stamp: a second resolve for the same
        // stamp finds nothing. The callback receives this instance's data, even when another
        // handler registered the stamp.
        ServerPushCallback pendingCallback = pendingCallbacks.remove(stamp);

        if (Objects.nonNull(pendingCallback)) {
            Logger.d("KickoutEventHandler", "Resolving kickout callback.");
            pendingCallback.onPushReceived(data);
        }
    }

    private void stopHeartbeat() {
        if (data.isStopHeartbeat) {
            GamebaseCore.HeartbeatController.stopHeartbeat();
        }
    }

    private void logoutIfNeeded() {
        if (data.isLogout) {

            if (Objects.isNull(context)) {
                Logger.e("KickoutEventHandler", "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
                return;
            }

            // The facade's logout refuses a null Activity; the kick-out has none, so it goes past that check.
            AuthStaticWrapper.requestLogout(null, null, GamebaseCore.getInstance().getInternalReport(), null);
        }
    }

    private void closeWebSocket() {
        if (data.isDisconnect) {
            GamebaseWebSocket.getInstance().disconnect();
        }
    }

    private boolean isPopupEnabled() {
        return data.isPopup;
    }

    /**
     * Looks up a popup string in popupMap, which is read as defaultLanguage plus messages, a map
     * from language code to a map of keys. It returns an empty string when popupMap is absent and
     * null when neither language has a message map. For example, with display language ko and
     * popupMap {defaultLanguage: en, messages: {en: {title: Bye}}}, there is no ko map, so the en
     * map is used and title yields Bye.
     */
    private String getLocalizedText(String key) {
        String displayLanguage = Gamebase.getDisplayLanguageCode();
        Map<String, Object> pushMessageMap = data.popupMap;

        if (Objects.isNull(pushMessageMap)) {
            return "";
        }

        String defaultLanguage = (String) pushMessageMap.get("defaultLanguage");

        Map messageKeyValue = null;

        try {
            // A missing or non-map messages entry leaves messageKeyValue null, and each later
            // lookup on it then fails inside its own try block, so the method returns null.
            messageKeyValue = (Map) data.popupMap.get("messages");
        } catch (Exception e) {
        }

        Map messageMap = null;
        try {
            messageMap = (Map) messageKeyValue.get(displayLanguage);
        } catch (Exception e) {
        }

        if (Objects.isNull(messageMap)) {
            Logger.i("KickoutEventHandler", "ServerPushMessage does not have the "
                    + "text" + " with displayLanguage(" + displayLanguage + ").");
            Logger.i("KickoutEventHandler", "Instead of the displayLanguage("
                    + displayLanguage + "), server push default language(" + defaultLanguage + ") will be set.");

            try {
                messageMap = (Map) messageKeyValue.get(defaultLanguage);
            } catch (Exception e) {
            }
        }

        if (Objects.isNull(messageMap)) {
            return null;
        }

        // A value that is not a string throws ClassCastException here, which showKickoutAlert
        // catches and answers with its default texts.
        return (String) messageMap.get(key);
    }

    private void showKickoutAlert() {
        // Without a context no activity can be started, so the callback is resolved here instead
        // of by the activity.
        if (Objects.isNull(context)) {
            Logger.e("KickoutEventHandler", "Application Context saved at Gamebase is null. Showing Kickout activity is halt.");
            resolveCallback(currentStamp);
            return;
        }

        String alertTitle = "";
        String alertMessage = "";
        String alertButtonText = "";

        // Any exception from the three lookups replaces all three texts with the defaults below,
        // even the ones already found.
        try {

            alertTitle = getLocalizedText("title");
            alertMessage = getLocalizedText("message");
            alertButtonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");

        } catch (Exception e) {
            Logger.i("KickoutEventHandler", "ServerPushMessage does not have a matched text. Set default text.");

            alertTitle = "";
            alertMessage = "YOU KICKED OUT.";
            alertButtonText = "OK";
        }

        // start kickout alert activity with alert information and stamp
        Intent intent = new Intent(context, KickoutAlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Android requires NEW_TASK when an activity is started from an application context
        // instead of an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("alertTitle", alertTitle);
        intent.putExtra("alertMessage", alertMessage);
        intent.putExtra("alertButtonText", alertButtonText);
        // The activity hands this stamp back through KickoutCallback when it is destroyed, and
        // that is what resolves the pending callback.
        intent.putExtra("stamp", currentStamp);

        context.startActivity(intent);
    }
}
