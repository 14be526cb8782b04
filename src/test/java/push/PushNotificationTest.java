/*
 * Tests the push path under Robolectric. setUp starts a local push server and publishes its URL
 * before initialising the push manager. tearDown clears the singleton listeners and the property
 * so the tests stay independent. One test builds a message directly and taps a notification
 * button, one delivers an FCM intent to the messaging service, and one goes through the init
 * providers to the SDK's event handler. Receipts and events may arrive after the triggering call
 * returns, so each test polls for up to ten seconds while idling the main looper.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cynovio.android.push.fcm.CynoVioFirebaseMessagingService;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.action.NotificationActionBroadcastReceiver;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.push.GamebasePushInitProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.push.callback.PushActionListener;
import app.push.callback.PushMessageReceivedListener;
import notification.PushNotificationManager;
import standin.push.PushServerStandIn;

/**
 * A received payload becomes a notification with its buttons; a button reaches the action
 * listener and sends a delivery receipt to the push server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private PushServerStandIn server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        server = new PushServerStandIn();
        // The URL is published before initialize, so the push manager is set up with the server
        // already known.
        System.setProperty("cynovio.push.server_url", server.start());
        context = RuntimeEnvironment.getApplication();
        // The app key given here is the one the first test expects back in its receipt.
        PushManager.initialize("FCM", PushConfig.builder(context, "appkey-message")
                .setCountry("KR").setLanguage("ko").build());
    }

    @After
    public void tearDown() throws Exception {
        // The listener manager is a process-wide singleton, so listeners set by a test are removed
        // before the next one runs.
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, null);
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_MESSAGE, null);
        System.clearProperty("cynovio.push.server_url");
        server.shutdown();
    }

    @Test
    public void messageShowsNotificationWithButtonsAndButtonSendsReceipt() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("messageId", "m-1");
        data.put("messageDeliveryReceipt", "true");
        data.put("messageDeliveryReceiptData", "receipt-1");
        // Three buttons, one of an unknown type; the asserts below expect only OPEN_APP and
        // DISMISS to become actions, in that order.
        data.put("richMessage", "{\"buttons\":["
                + "{\"buttonType\":\"OPEN_APP\",\"name\":\"Open\"},"
                + "{\"buttonType\":\"DISMISS\",\"name\":\"Close\"},"
                + "{\"buttonType\":\"BOGUS\",\"name\":\"Skipped\"}]}");
        CynoVioPushMessage message = new CynoVioPushMessage(context, "FCM", "Sale", "Half price today", data);

        // The returned id is the key for looking the notification up in the shadow
        // NotificationManager.
        int id = PushNotificationManager.showNotification(context, message);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        assertNotNull(notification);
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(2, notification.actions.length);
        assertEquals("Open", notification.actions[0].title.toString());
        assertEquals("Close", notification.actions[1].title.toString());

        final AtomicReference<PushAction> received = new AtomicReference<>();
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, new PushActionListener() {
            @Override
            public void handlePushAction(PushAction pushAction) {
                received.set(pushAction);
            }
        });
        // The system hands the button's intent to the action receiver.
        new NotificationActionBroadcastReceiver().onReceive(context,
                shadowOf(notification.actions[1].actionIntent).getSavedIntent());

        // Tapping Close, actions[1], reaches the listener as DISMISS for m-1 and removes the
        // notification, so the lookup by id then gives null.
        assertEquals(PushAction.ActionType.DISMISS, received.get().getActionType());
        assertEquals("m-1", received.get().getMessage().getMessageId());
        assertEquals(null, shadowOf(manager).getNotification(id));

        // Polls for at most 10 s: each round runs due main-looper tasks and sleeps 20 ms. If
        // nothing arrives, the size assert fails with 0.
        long deadline = System.currentTimeMillis() + 10000;
        while (server.receipts().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<JSONObject> receipts = server.receipts();
        assertEquals(1, receipts.size());
        assertEquals("appkey-message", receipts.get(0).getString("appKey"));
        // A button tap is expected to report OPENED even for DISMISS; the time field is only
        // checked to be present.
        assertEquals("OPENED", receipts.get(0).getString("eventType"));
        assertEquals("receipt-1", receipts.get(0).getString("receiptData"));
        assertTrue(receipts.get(0).has("eventDateTime"));
    }

    @Test
    public void messageThroughReceivingServiceShowsNotificationAndSendsReceivedReceipt() throws Exception {
        final AtomicReference<CynoVioPushMessage> heard = new AtomicReference<>();
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_MESSAGE, new PushMessageReceivedListener() {
            @Override
            public void handlePushMessageWithFlag(CynoVioPushMessage message, boolean foreground) {
                heard.set(message);
            }
        });
        // FCM delivers the data payload as the extras of a MESSAGING_EVENT intent.
        Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender-1")
                .putExtra("title", "Event")
                .putExtra("body", "Double rewards")
                .putExtra("messageId", "m-2")
                .putExtra("messageDeliveryReceipt", "true")
                .putExtra("messageDeliveryReceiptData", "receipt-2")
                .putExtra("richMessage", "{\"buttons\":[{\"buttonType\":\"OPEN_APP\",\"name\":\"Play\"}]}");
        // The delivery intent is passed through onCreate and onStartCommand, with title, body and
        // buttons taken from its extras.
        Robolectric.buildService(CynoVioFirebaseMessagingService.class, delivery).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, with one Play action from the single OPEN_APP
        // button.
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Event", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1, shown.get(0).actions.length);
        assertEquals("Play", shown.get(0).actions[0].title.toString());

        long deadline = System.currentTimeMillis() + 10000;
        while (server.receipts().isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<JSONObject> receipts = server.receipts();
        assertEquals(1, receipts.size());
        // Arrival alone is expected to produce a RECEIVED receipt, with no tap.
        assertEquals("RECEIVED", receipts.get(0).getString("eventType"));
        assertEquals("receipt-2", receipts.get(0).getString("receiptData"));
        // One more idle runs main-looper work queued after the receipt, before the listener's
        // message is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("m-2", heard.get().getMessageId());
    }

    @Test
    public void pushInitProviderTurnsAReceivedMessageIntoTheGamebaseEvent() throws Exception {
        // The manifest's providers, as the app starts them (initOrder): the SDK's start, then push's, which
        // registers the receive listener.
        Robolectric.setupContentProvider(com.pridalio.android.gamebase.GamebaseInitProvider.class);
        Robolectric.setupContentProvider(GamebasePushInitProvider.class);
        // A copy-on-write list, so the handler may add from another thread while the loop reads
        // isEmpty.
        final List<GamebaseEventMessage> events = new CopyOnWriteArrayList<>();
        GamebaseEventHandler handler = events::add;
        Gamebase.addEventHandler(handler);
        // The finally block removes the handler even when an assert fails, since it was added
        // through a static call and would otherwise remain for later tests.
        try {
            Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT")
                    .putExtra("title", "Guild").putExtra("body", "Raid starts").putExtra("messageId", "m-3");
            Robolectric.buildService(CynoVioFirebaseMessagingService.class, delivery).create().startCommand(0, 1);
            long deadline = System.currentTimeMillis() + 10000;
            // If no event comes within 10 s, events.get(0) throws and the test fails.
            while (events.isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("pushReceivedMessage", events.get(0).category);
            // The event's data is a JSON string whose id is the message id.
            assertEquals("m-3", new JSONObject(events.get(0).data).getString("id"));
        } finally {
            Gamebase.removeEventHandler(handler);
        }
    }
}
