/*
 * Builds the PendingIntents behind push notification buttons. Every intent starts from
 * createActionIntent, which stores the action type, notification id, channel id and message as
 * extras; each method then picks a target. Dismiss and reply always go to
 * NotificationActionBroadcastReceiver. Open-url and open-app go there only up to API 30. From API
 * 31 they start ProxyNotificationActionActivity, with a ready activity PendingIntent in the
 * content-intent extra.
 */
package app.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.action.NotificationActionBroadcastReceiver;
import com.cynovio.android.push.notification.action.ProxyNotificationActionActivity;

import intents.PendingIntentFactory;

class NotificationIntents {
    static PendingIntent dismissIntent(
            @NonNull Context context,
            int notificationId,
            String channelId,
            @NonNull CynoVioPushMessage pushMessage) {

        // The action type is stored as the enum's toString() text, not as the enum value.
        Intent intent = createActionIntent(PushAction.ActionType.DISMISS.toString(),
                notificationId, channelId, pushMessage);
        intent.setClass(context, NotificationActionBroadcastReceiver.class);

        return PendingIntentFactory.getBroadcast(context, intent);
    }

    static PendingIntent openUrlIntent(
            @NonNull Context context,
            String urlLink,
            int notificationId,
            String channelId,
            @NonNull CynoVioPushMessage pushMessage) {

        Intent intent = createActionIntent(PushAction.ActionType.OPEN_URL.toString(),
                notificationId, channelId, pushMessage);

        // Up to API 30 the receiver gets the raw URL string. From API 31, where Android restricts
        // starting activities from receivers launched by notification taps, the link is instead
        // wrapped in a prebuilt view PendingIntent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            intent.setClass(context, NotificationActionBroadcastReceiver.class);
            // A null link just omits the extra; the PendingIntent is still built.
            if (urlLink != null) {
                intent.putExtra("com.cynovio.push.notification.action.OPEN_URL_LINK", urlLink);
            }

            return PendingIntentFactory.getBroadcast(context, intent);
        } else {
            // Newer versions open the target through a proxy activity.
            if (urlLink != null) {
                Intent contentIntent = PendingIntentFactory.createViewIntent(urlLink);
                // CLEAR_TOP is set on both the inner view intent and the proxy intent, so an
                // existing instance of either target is brought forward with the activities above
                // it cleared.
                contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.cynovio.push.notification.CONTENT_INTENT",
                        PendingIntentFactory.getActivity(context, contentIntent));
            }

            intent.setClass(context, ProxyNotificationActionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            return PendingIntentFactory.getActivity(context, intent);
        }
    }

    private static Intent createActionIntent(
            String type,
            int notificationId,
            String channelId,
            @NonNull CynoVioPushMessage pushMessage) {

        // Starts with no action or component, so each caller must set the target class afterwards.
        // Storing the message as an extra requires CynoVioPushMessage to be Parcelable or
        // Serializable.
        Intent intent = new Intent();
        intent.putExtra("com.cynovio.push.notification.action.ACTION_TYPE", type);
        intent.putExtra("com.cynovio.push.notification.action.NOTIFICATION_ID", notificationId);
        intent.putExtra("com.cynovio.push.notification.action.NOTIFICATION_CHANNEL_ID", channelId);
        intent.putExtra("com.cynovio.push.notification.MESSAGE", pushMessage);

        return intent;
    }

    static PendingIntent openAppIntent(
            @NonNull Context context,
            int notificationId,
            String channelId,
            @NonNull CynoVioPushMessage pushMessage) {

        Intent intent = createActionIntent(PushAction.ActionType.OPEN_APP.toString(),
                notificationId, channelId, pushMessage);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            intent.setClass(context, NotificationActionBroadcastReceiver.class);
            return PendingIntentFactory.getBroadcast(context, intent);
        } else {
            // When getLaunchIntent gives null, the proxy is still started, but without a
            // content-intent extra.
            Intent contentIntent = PendingIntentFactory.getLaunchIntent(context);
            if (contentIntent != null) {
                contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("com.cynovio.push.notification.CONTENT_INTENT",
                        PendingIntentFactory.getActivity(context, contentIntent));
            }

            intent.setClass(context, ProxyNotificationActionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            return PendingIntentFactory.getActivity(context, intent);
        }
    }

    static PendingIntent replyIntent(
            @NonNull Context context,
            @NonNull String replyResultKey,
            int notificationId,
            String channelId,
            @NonNull CynoVioPushMessage pushMessage) {

        Intent intent = createActionIntent(PushAction.ActionType.REPLY.toString(),
                notificationId, channelId, pushMessage);
        intent.setClass(context, NotificationActionBroadcastReceiver.class);
        // The receiver needs this key to read the typed text from the RemoteInput results, under
        // the same name the button's RemoteInput used.
        intent.putExtra("com.cynovio.push.notification.action.REPLY_INPUT_RESULT_KEY", replyResultKey);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent that already
        // exists, so the newest result key and message are delivered.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The reply text is added to the intent by the system, so it must stay mutable.
            flags |= PendingIntent.FLAG_MUTABLE;
        }

        return PendingIntentFactory.getBroadcastWithFlags(context, intent, flags);
    }
}
