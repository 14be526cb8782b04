package com.cynovio.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynovio.android.push.listener.PushAction;

import app.common.NotificationUtils;
import intents.PendingIntentFactory;

/**
 * Receives the buttons of push notifications (all of them up to Android 11, dismiss and reply
 * after): closes the notification, reports the action, and opens the link or the app.
 */
public class NotificationActionBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushAction action = NotificationActions.handle(context, intent);
        // Null means a tap on the notification or an intent without a message; handle has already
        // done all there is for these.
        if (action == null) {
            return;
        }
        if (action.getActionType() == PushAction.ActionType.OPEN_URL) {
            // The link comes from the intent's own extra, not from the action.
            NotificationUtils.openUri(context, intent.getStringExtra(NotificationActions.EXTRA_OPEN_URL_LINK));
        } else if (action.getActionType() == PushAction.ActionType.OPEN_APP) {
            Intent launchIntent = PendingIntentFactory.getLaunchIntent(context);
            if (launchIntent != null) {
                // A receiver's context has no task, so starting an activity from it needs
                // NEW_TASK.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        }
    }
}
