/*
 * Singleton that receives server push data, informs the raw data listeners at once, and turns each
 * push into a handler from ServerPushHandlerFactory. In the foreground the handler runs straight
 * away; in the background it is queued until ForegroundStateListener sees the app return to the
 * foreground. Handlers report back through foregroundCallback, which posts to the main thread.
 * There the data becomes a "serverPush" event for GamebaseEventHandlerManager and a
 * ServerPushEventMessage for the registered ServerPushEvent objects. GamebaseCore.initialize4
 * registers the state listener with AnalyticsModule, and GamebaseCore.releaseModules clears the
 * data listeners.
 */
package com.pridalio.android.gamebase;

import android.os.Handler;
import android.os.Looper;

import app.callback.ServerPushListener;

import app.util.StringUtil;

import com.pridalio.android.gamebase.base.AppStateMonitor;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushHandler;
import com.pridalio.android.gamebase.serverpush.ServerPushHandlerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

final class ServerPushEventManager {

    public ServerPushHandlerFactory serverPushMessageFactory = new ServerPushHandlerFactory();

    /**
     * Copy-on-write sets let notify loops run while listeners or events are added or removed, and
     * they ignore duplicates.
     */
    private CopyOnWriteArraySet<ServerPushListener> dataListeners        = new CopyOnWriteArraySet<ServerPushListener>();
    private Set<ServerPushEvent> serverPushEvents = new CopyOnWriteArraySet<ServerPushEvent>();
    private ForegroundStateListener appStateListener = new ForegroundStateListener();

    /**
     * Filled only by handleServerPush while the app is in the background, and drained in arrival
     * order by resumePendingEvents.
     */
    private List<ServerPushHandler> pendingEvents = new ArrayList<>();

    /**
     * Created once in the constructor and passed to every handler, so all handler results end up
     * on the main thread through postToMainThread.
     */
    private ServerPushHandler.ServerPushCallback foregroundCallback;

    private static class ServerPushEventManagerHolder {
        private static final ServerPushEventManager instance = new ServerPushEventManager();
    }

    public static ServerPushEventManager getInstance() {
        return ServerPushEventManagerHolder.instance;
    }

    private ServerPushEventManager() {
        foregroundCallback = this::postToMainThread;
    }

    private void dispatchServerPushEvent(ServerPushData data) {
        // The event name is "serverPush" followed by the push type passed through
        // StringUtil.capitalize.
        String eventName = "serverPush" + StringUtil.capitalize(data.type);

        JSONObject json = new JSONObject();
        String extras = data.data;
        // Extras and popup are added only when present. A failure to put either is swallowed, so
        // the event is still sent, with whatever fields succeeded.
        if (extras != null) {
            try {
                json.put("extras", extras);
            } catch (Exception ignore) {
            }
        }
        Map<String, Object> popupMap = data.popupMap;
        if (popupMap != null) {
            try {
                json.put("popup", JsonUtil.toJSONObject(popupMap));
            } catch (Exception ignore) {
            }
        }

        // Event handlers get the JSON form first; ServerPushEvent subscribers then get only the
        // type and the raw data string.
        GamebaseEventHandlerManager.notifyAllHandlers(new GamebaseEventMessage(eventName, json.toString()));
        notifyServerPushEvents(new ServerPushEventMessage(data.type, data.data));
    }

    private void postToMainThread(ServerPushData data) {
        // A main-looper Handler is created on each call, so dispatchServerPushEvent always runs on
        // the main thread whatever thread the handler called back from.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> dispatchServerPushEvent(data));
    }

    private void notifyDataListeners(ServerPushData data) {
        for(ServerPushListener listener : dataListeners) {
            listener.onServerPush(data);
        }
    }

    private void resumePendingEvents() {
        Iterator<ServerPushHandler> iterator = pendingEvents.iterator();
        while (iterator.hasNext()) {
            ServerPushHandler event = iterator.next();
            // Each handler is removed before it runs, so one that has already been taken off the
            // queue will not run again on a later resume.
            iterator.remove();
            event.handle(foregroundCallback);
        }
    }

    public void addServerPushEvent(ServerPushEvent event)
    {
        if (event == null)
        {
            Logger.w("GamebaseServerPushEventManager", "The server push event can not be null." );
            return;
        }

        // The set decides duplicates with ServerPushEvent's equals, and a rejected duplicate is
        // only logged.
        boolean result = serverPushEvents.add(event);
        if (!result)
        {
            Logger.w("GamebaseServerPushEventManager", "Adding ServerPushEvent failed. Gamebase already have a same event.");
        }
    }

    public void notifyServerPushEvents(ServerPushEventMessage message)
    {
        for (ServerPushEvent item : serverPushEvents)
        {
            try
            {
                // An exception from one receiver is caught and logged, so the remaining receivers
                // are still called.
                item.onReceive(message);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
                Logger.w("GamebaseServerPushEventManager", "The ServerPushEvent is null. Please check the event callee." );
            }
        }
    }

    public void addDataListener(ServerPushListener listener)
    {
        dataListeners.add(listener);
    }

    public AppStateMonitor.StateListener getAppStateListener() {
        return appStateListener;
    }

    public void removeServerPushEvent(ServerPushEvent event)
    {
        if(event == null)
        {
            Logger.w("GamebaseServerPushEventManager", "The server push event can not be null.");
            return;
        }

        boolean result = serverPushEvents.remove(event);
        if(!result)
        {
            Logger.w("GamebaseServerPushEventManager", "Removing ServerPushEvent failed. Gamebase does not have the event(" + event + ")." );
        }
    }

    public void removeDataListener(ServerPushListener listener) {
        dataListeners.remove(listener);
    }

    public void clearDataListeners() {
        dataListeners.clear();
    }

    public void handleServerPush(ServerPushData data) {
        // The handler is created before listeners are notified, and the raw data listeners are
        // told whether the app is in the foreground or not.
        ServerPushHandler handler = serverPushMessageFactory.createHandler(data);

        // 서버 푸시 수신은 항상 콜백으로 제공한다.
        notifyDataListeners(data);

        // 포그라운드에서는 바로 이벤트 핸들러를 통해 전달되지만, 백그라운드에서 수신된 메시지들은 큐잉해 두었다가 포그라운드 전환 후에 전달한다.
        if (!appStateListener.isForeground()) {
            Logger.d("GamebaseServerPushEventManager", "Application is on background. ServerPushEvent will be resolved when the application reveals on foreground");
            pendingEvents.add(handler);
            return;
        }
        handler.handle(foregroundCallback);
    }

    public void clearServerPushEvents() {
        serverPushEvents.clear();
    }

    private class ForegroundStateListener implements AppStateMonitor.StateListener {
        /**
         * Starts as true, so pushes received before any background signal are handled at once
         * instead of being queued.
         */
        private boolean foreground = true;

        public boolean isForeground() {
            return foreground;
        }

        @Override
        public void onForeground() {
            foreground = true;
            // The flag is set before draining, so handlers that run during the drain see the app
            // as being in the foreground.
            resumePendingEvents();
        }

        @Override
        public void onBackground() {
            foreground = false;
        }
    }
}
