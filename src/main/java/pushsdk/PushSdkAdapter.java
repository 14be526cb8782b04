package pushsdk;

import android.content.Context;

import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;

import app.push.callback.PushActionListener;
import app.push.callback.PushMessageListener;
import notification.NotificationOptions;
import notification.PushNotificationManager;

/**
 * The push SDK's listener and notification settings, as the core SDK's start-up provider sets them:
 * the click and action listeners go to the push listener manager, the options to the notification
 * manager.
 */
public final class PushSdkAdapter {
    private PushSdkAdapter() {
    }

    /**
     * Registered under CLICK_NOTIFICATION. Action listeners are kept separately under
     * RECEIVE_ACTION.
     */
    public static void setOnClickListener(PushMessageListener listener) {
        PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION, listener);
    }

    public static void setOnActionListener(PushActionListener listener) {
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, listener);
    }

    /**
     * Passes the options straight to the notification manager along with the context.
     */
    public static void setNotificationOptions(Context context, NotificationOptions options) {
        PushNotificationManager.setNotificationOptions(context, options);
    }
}
