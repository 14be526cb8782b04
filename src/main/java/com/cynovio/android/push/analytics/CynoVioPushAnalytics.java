/*
 * Builds receipt events from a push message plus the stored app key and zone, and hands them to
 * AnalyticsDispatcher's queue.
 */
package com.cynovio.android.push.analytics;

import android.content.Context;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.pridalio.android.push.analytics.AnalyticsEvent;

import java.io.IOException;

import push.PushLog;
import push.analytics.AnalyticsDispatcher;
import storage.PushStorage;

/**
 * Delivery receipts of push messages: createEvent makes the event of a message ("RECEIVED" when it
 * arrives, "OPENED" when its notification is used), send queues it for the push server.
 */
public final class CynoVioPushAnalytics {
    private static final String TAG = "CynoVioPushAnalytics";

    private CynoVioPushAnalytics() {
    }

    /**
     * The event carries the app key and service zone stored by PushManager.initialize.
     */
    public static AnalyticsEvent createEvent(Context context, String eventType, CynoVioPushMessage message) {
        PushStorage storage = PushStorage.getInstance(context);
        // PushStorage is read at each call, so the event carries whatever key and zone are stored
        // at that moment.
        return AnalyticsEvent.create(storage.getAppKey(), storage.getServiceZone(), message.getPushType(),
                eventType, message.getReceiptData());
    }

    public static void send(Context context, AnalyticsEvent event) {
        // A queue that cannot be opened is only logged, so the event is dropped and the caller
        // gets no error.
        try {
            AnalyticsDispatcher.getInstance(context).enqueue(event);
        } catch (IOException e) {
            PushLog.logWithCause(TAG, "Failed to open the analytics queue.", e);
        }
    }
}
