package com.cynovio.android.push.fcm;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import push.PushMessageBroadcaster;

/**
 * Receives FCM push messages: the data payload ("title", "body" and the other keys the message
 * model reads) becomes a CynoVioPushMessage, which goes to PushMessageBroadcaster.
 */
public class CynoVioFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read. A message without "title" or "body" data keys has null
        // ones here, even if it has a notification part.
        Map<String, String> data = remoteMessage.getData();
        CynoVioPushMessage message = new CynoVioPushMessage(this, "FCM", data.get("title"), data.get("body"), data);
        PushMessageBroadcaster.dispatchMessage(this, message, remoteMessage.getFrom());
    }
}
