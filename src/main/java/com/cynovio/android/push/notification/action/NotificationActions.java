/*
 * Handles a notification intent in one place. It reads the message from the extras, cancels the
 * shown notification and sends the OPENED receipt when analytics are on. Then it either reports a
 * plain tap or builds a PushAction with any reply text. Both users look extras up by these key
 * strings, so the code that fills the intent has to use the same keys.
 */
package com.cynovio.android.push.notification.action;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * What the action receiver and the proxy activity share: reading the extras of a notification's
 * pending intent, closing the notification, and reporting the action (or the tap on the
 * notification, whose intent has no action type) to the push listeners and the push server.
 */
final class NotificationActions {
    static final String EXTRA_ACTION_TYPE = "com.cynovio.push.notification.action.ACTION_TYPE";
    static final String EXTRA_NOTIFICATION_ID = "com.cynovio.push.notification.action.NOTIFICATION_ID";
    static final String EXTRA_CHANNEL_ID = "com.cynovio.push.notification.action.NOTIFICATION_CHANNEL_ID";
    static final String EXTRA_MESSAGE = "com.cynovio.push.notification.MESSAGE";
    static final String EXTRA_OPEN_URL_LINK = "com.cynovio.push.notification.action.OPEN_URL_LINK";
    static final String EXTRA_CONTENT_INTENT = "com.cynovio.push.notification.CONTENT_INTENT";
    static final String EXTRA_REPLY_KEY = "com.cynovio.push.notification.action.REPLY_INPUT_RESULT_KEY";

    private NotificationActions() {
    }

    /**
     * Returns the action that was reported, or null for a tap on the notification or an intent
     * without a message.
     */
    static PushAction handle(Context context, Intent intent) {
        // Without the message nothing is cancelled, reported or sent, since every later step needs
        // it.
        CynoVioPushMessage message = intent.getParcelableExtra(EXTRA_MESSAGE);
        if (message == null) {
            return null;
        }
        // -1 marks a missing id; the notification is then left on screen because there is no id to
        // cancel.
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && notificationId != -1) {
            manager.cancel(notificationId);
        }
        // The receipt goes out for taps and actions alike, before any listener hears of them.
        if (message.isAnalyticsEnabled()) {
            com.cynovio.android.push.analytics.CynoVioPushAnalytics.send(context,
                    com.cynovio.android.push.analytics.CynoVioPushAnalytics.createEvent(context, "OPENED", message));
        }
        // When the type is missing, no PushAction is built and only notifyClickNotification runs.
        String type = intent.getStringExtra(EXTRA_ACTION_TYPE);
        if (type == null) {
            PushListenerManager.getInstance().notifyClickNotification(message);
            return null;
        }
        // fromName turns the stored type text back into the enum; the id stays -1 when the extra
        // was missing.
        PushAction.Builder builder = new PushAction.Builder(PushAction.ActionType.fromName(type))
                .setNotificationId(notificationId)
                .setNotificationChannel(intent.getStringExtra(EXTRA_CHANNEL_ID))
                .setMessage(message);
        // RemoteInput is read only when a reply key was set; with no results in the intent, the
        // action is built without user text.
        String replyKey = intent.getStringExtra(EXTRA_REPLY_KEY);
        if (replyKey != null) {
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            if (results != null) {
                builder.setUserText(results.getCharSequence(replyKey));
            }
        }
        PushAction action = builder.build();
        // Listeners get the action before it is returned to the receiver or activity.
        PushListenerManager.getInstance().notifyReceiveAction(action);
        return action;
    }
}
