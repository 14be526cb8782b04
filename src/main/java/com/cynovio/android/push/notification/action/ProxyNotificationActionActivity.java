package com.cynovio.android.push.notification.action;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;

import push.PushLog;

/**
 * Invisible activity behind a tap on a push notification and, from Android 12 on, behind its
 * open-app and open-URL buttons (broadcasts may no longer start activities there): reports the
 * tap or action, then starts the content intent it was given and finishes.
 */
public class ProxyNotificationActionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reported before the content intent starts; the returned action is not used here.
        NotificationActions.handle(this, getIntent());
        PendingIntent contentIntent = getIntent().getParcelableExtra(NotificationActions.EXTRA_CONTENT_INTENT);
        // Without a content intent, the activity only reports and closes.
        if (contentIntent != null) {
            try {
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                PushLog.logWithCause("ProxyNotificationAction", "The content intent was cancelled.", e);
            }
        }
        // Finishes on every path, including a cancelled intent, so the invisible activity never
        // stays open.
        finish();
    }
}
