/*
 * Delivers a received push message inside the app. It first reports a RECEIVED analytics event
 * when the message enables analytics. It then broadcasts the message to the app's own receivers
 * for the message event action, or, when there are none, shows a notification itself. Finally it
 * notifies registered listeners with the message and whether the app is in the foreground.
 */
package push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import notification.NotificationOptions;
import notification.PushNotificationManager;

public final class PushMessageBroadcaster {

    /**
     * Resolves receivers in this package for the message event action and builds an explicit
     * intent for each by class name; receivers whose class cannot be loaded are logged and
     * skipped, so the list may be empty.
     */
    private static ArrayList<Intent> findMessageReceivers(@NonNull Context context) {
        Intent messageEventIntent = new Intent("com.pridalio.android.push.MESSAGE_EVENT");
        // Restricting the query to this package keeps receivers of other apps out of the list.
        messageEventIntent.setPackage(context.getPackageName());

        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryBroadcastReceivers(messageEventIntent, 0);
        ArrayList<Intent> messageReceiverList = new ArrayList<>();
        if (resolveInfoList.size() > 0) {
            Iterator iterator = resolveInfoList.iterator();

            while (iterator.hasNext()) {
                ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
                Context packageContext = context;
                try {
                    Intent messageIntent = new Intent(packageContext, Class.forName(resolveInfo.activityInfo.name));
                    messageReceiverList.add(messageIntent);
                } catch (ClassNotFoundException e) {
                    PushLog.logWithCause("CynoVioPushMessageHandler", "class not found.", e);
                }
            }
        }
        return messageReceiverList;
    }

    public static void dispatchMessage(@NonNull Context context, @NonNull final CynoVioPushMessage message, @Nullable String sender) {
        // Send push receive event
        if (message.isAnalyticsEnabled()) {
            com.cynovio.android.push.analytics.CynoVioPushAnalytics.send(context,
                    com.cynovio.android.push.analytics.CynoVioPushAnalytics.createEvent(context, "RECEIVED", message));
        }

        ArrayList<Intent> messageReceivers = findMessageReceivers(context);
        boolean isForeground = ActivityLifecycleTracker.isInForeground();
        if (messageReceivers.size() > 0) {
            // Each broadcast reaches only receivers holding the package-prefixed permission, e.g.
            // com.example.app.toast.push.permission.RECEIVE for package com.example.app.
            final String permission = String.format("%s.%s", context.getPackageName(), "toast.push.permission.RECEIVE");
            for (Intent intent : messageReceivers) {
                intent.putExtra("com.cynovio.push.message", message);

                if (sender != null) {
                    intent.putExtra("com.cynovio.push.sender", sender);
                }

                context.sendBroadcast(intent, permission);
            }
        } else if (!isForeground) {
            PushNotificationManager.showNotification(context, message);
        } else {
            NotificationOptions displayStrategy = PushNotificationManager.getOptions(context);
            if (displayStrategy != null && displayStrategy.isForegroundEnabled()) {
                PushNotificationManager.showNotification(context, message);
            }
        }

        // Runs in every branch, after any broadcast or notification.
        com.cynovio.android.push.listener.PushListenerManager.getInstance().notifyReceiveMessage(message, isForeground);
    }
}
