/*
 * Handles heartbeat pushes. Each handle call stores its callback and itself in static maps under a
 * fresh random stamp. It then either answers at once or, when ban popups are enabled and the code
 * is 7, opens HeartbeatAlertActivity. That activity later hands the stamp to the static resolver,
 * which removes both entries and sends the owner's message. Because entries are removed on
 * resolve, a stamp answers its callback at most once.
 */
package com.pridalio.android.gamebase.observer.heartbeat;

import android.content.Context;
import android.content.Intent;

import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.ObservableActionHandler;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.ui.UIPopupConfiguration;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HeartbeatObservableActionHandler extends ObservableActionHandler
{
    /**
     * Read once from configuration at construction, so later configuration changes do not reach
     * this instance.
     */
    public boolean enableBanPopup;
    public Context context;

    /**
     * Keyed by stamp and shared by all instances, so the activity, which holds only the stamp
     * string, can reach them; concurrent maps let registering and resolving happen on different
     * threads.
     */
    private static Map<String, Callback> pendingCallbacks = new ConcurrentHashMap<>();
    private static Map<String, HeartbeatObservableActionHandler> pendingHandlers = new ConcurrentHashMap<>();
    private static HeartbeatCallback resolver;

    private String stamp;

    public HeartbeatObservableActionHandler(ObserverData data)
    {
        super(data);
        enableBanPopup = isBanPopupEnabled(GamebaseSystemInfo.getInstance().getConfiguration());
        context = GamebaseSystemInfo.getInstance().getApplicationContext();

        // Every new instance replaces the static resolver. The activity resolves through whichever
        // instance was constructed last, and the instance that registered the stamp supplies the data.
        resolver = this::resolveCallback;
    }

    /**
     * Both maps are cleared for the stamp even when no callback was stored, and this instance's
     * data is used if the owner is missing; a second call for the same stamp finds nothing and
     * sends nothing.
     */
    private void resolveCallback(String stamp)
    {
        Callback cb = pendingCallbacks.remove(stamp);
        HeartbeatObservableActionHandler owner = pendingHandlers.remove(stamp);
        if (cb != null)
        {
            Logger.d("HeartbeatObservableActionHandler", "Resolving heartbeat callback.");
            cb.onMessage((owner != null ? owner : this).toMessage());
        }
    }

    /**
     * Both the general popup switch and the ban popup switch must be on; a missing configuration
     * or popup section counts as off.
     */
    private boolean isBanPopupEnabled(GamebaseConfiguration configuration)
    {
        if (configuration == null || configuration.getUIPopupConfiguration() == null)
        {
            return false;
        }

        final UIPopupConfiguration uiPopupConfiguration = configuration.getUIPopupConfiguration();
        return uiPopupConfiguration.enablePopup && uiPopupConfiguration.enableBanPopup;
    }

    public static HeartbeatCallback getResolver()
    {
        return resolver;
    }

    /**
     * Without an application context the activity cannot be started, so the callback is answered
     * at once instead of being left pending.
     */
    private void showBanPopup()
    {
        if (context == null)
        {
            Logger.e("HeartbeatObservableActionHandler", "Application Context saved at Gamebase is null. Showing Heartbeat activity is halt.");
            resolveCallback(stamp);
            return;
        }

        String title;
        String message;
        String buttonText;

        // Any exception from the language lookup replaces all three texts with fixed defaults, not
        // just the one that failed.
        try
        {
            title = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ban_title");
            message = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("ban_user_message");
            buttonText = GamebaseSystemInfo.getInstance().getGamebaseLanguage().getLocalizedStringValue("common_close_button");
        } catch (Exception e)
        {
            Logger.i("HeartbeatObservableActionHandler", "ServerPushMessage does not have a matched text. Set default text.");
            title = "";
            message = "YOU ARE BANNED USER.";
            buttonText = "OK";
        }

        Intent intent = new Intent(context, HeartbeatAlertActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("alertTitle", title);
        intent.putExtra("alertMessage", message);
        intent.putExtra("alertButtonText", buttonText);
        intent.putExtra("stamp", stamp);
        context.startActivity(intent);
    }

    public interface HeartbeatCallback
    {
        void onStamp(String stamp);
    }

    @Override
    public void handle(Callback callback)
    {
        // The stamp and map entries are set before any branch, so every path below resolves
        // through the same lookup.
        stamp = UUID.randomUUID().toString();
        pendingHandlers.put(stamp, this);
        pendingCallbacks.put(stamp, callback);

        if (!enableBanPopup)
        {
            Logger.d("HeartbeatObservableActionHandler", "You set the enableBanpopup to false. Therefore, The Ban Popup would be not shown.");
            resolveCallback(stamp);
            return;
        }

        // Any code other than 7 skips the popup and answers right away.
        if (data.code != 7)
        {
            Logger.d("HeartbeatObservableActionHandler", "Heartbeat code is " + data.code + ". Showing Alert would be passed.");
            resolveCallback(stamp);
            return;
        }

        showBanPopup();
    }
}
