/*
 * Turns a push message into a system notification and keeps the app's display options in shared
 * preferences. setNotificationOptions saves the options as JSON, getOptions reads them back, and
 * optionsOrDefault fills in defaults. showNotification uses the options to create the push channel
 * when it is missing and to pick icon, title, badge and sound, then adds the rich parts. A tap
 * goes through clickIntent to the proxy activity, and the images of rich messages load through
 * loadBitmap, which blocks.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.message.RichMessage;
import com.cynovio.android.push.notification.action.ProxyNotificationActionActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.common.BitmapRequest;
import app.common.BitmapScaler;
import app.common.NotificationUtils;
import app.push.NotificationButtons;
import intents.PendingIntentFactory;
import push.PushLog;

/**
 * Shows push messages as notifications (title, body, badge, sound, and the group, large icon,
 * picture and buttons of a rich message) on the push channel, with the options the app set.
 */
public final class PushNotificationManager {
    /**
     * Every notification made here is posted to this single channel; its badge and sound come from
     * the options in force when the channel is created.
     */
    public static final String CHANNEL_ID = "cynovio_push_channel";
    private static final String TAG = "CynoVioPushNotification";
    private static final String PREFERENCES = "cynovio.push.notification";

    private PushNotificationManager() {
    }

    /**
     * The options the app set, or null when it set none.
     */
    public static NotificationOptions getOptions(Context context) {
        // Stored under the "options" key of a private preferences file; a missing key means the
        // app never saved options.
        String json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("options", null);
        if (json == null) {
            return null;
        }
        try {
            return NotificationOptions.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            // JSON that cannot be parsed counts as no options, so optionsOrDefault falls back to
            // the defaults.
            return null;
        }
    }

    public static void setNotificationOptions(Context context, NotificationOptions options) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        try {
            // apply writes in the background. showNotification calls createNotificationChannel
            // only when the channel is absent, so it does not rebuild an existing channel from
            // newly saved options.
            editor.putString("options", options.toJson().toString()).apply();
        } catch (JSONException e) {
            PushLog.logWithCause(TAG, "Failed to save notification options.", e);
        }
    }

    public static NotificationChannel getNotificationChannel(Context context) {
        // Channels exist only from Android O (API 26), so null also stands for older versions, and
        // showNotification's call to createNotificationChannel then does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        return manager(context).getNotificationChannel(CHANNEL_ID);
    }

    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationOptions options = optionsOrDefault(context);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, NotificationUtils.getAppName(context),
                NotificationUtils.importanceToPriority(options.getPriority()));
        channel.setShowBadge(options.isBadgeEnabled());
        if (options.getSound() != null) {
            channel.setSound(options.getSound(), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        }
        manager(context).createNotificationChannel(channel);
    }

    /**
     * Returns the id of the shown notification.
     */
    public static int showNotification(Context context, CynoVioPushMessage message) {
        NotificationOptions options = optionsOrDefault(context);
        if (getNotificationChannel(context) == null) {
            createNotificationChannel(context);
        }
        // A new random id for each call; the same id goes into the click intent and the buttons so
        // they can refer to this notification.
        int notificationId = NotificationUtils.newRandomId();
        // Icon order: the options icon if nonzero, else the app's default small icon, else the
        // system chat icon. For example, an options icon of 0 with no default found (0) gives
        // stat_notify_chat.
        int smallIcon = options.getSmallIcon() != 0 ? options.getSmallIcon() : NotificationUtils.getDefaultSmallIcon(context);
        if (smallIcon == 0) {
            smallIcon = android.R.drawable.stat_notify_chat;
        }
        CharSequence title = message.getTitle() != null ? message.getTitle() : NotificationUtils.getAppName(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(message.getBody())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getBody()))
                .setPriority(options.getPriority())
                .setAutoCancel(true)
                .setContentIntent(PendingIntentFactory.getActivity(context,
                        clickIntent(context, message, notificationId)));
        // The count is set only when badges are on and the message carries a positive number; 0 or
        // a negative number leaves it unset.
        if (options.isBadgeEnabled() && message.getBadgeNumber() > 0) {
            builder.setNumber(message.getBadgeNumber());
        }
        Uri sound = soundOf(context, message, options);
        if (sound != null) {
            builder.setSound(sound);
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND);
        }
        RichMessage richMessage = message.getRichMessage();
        if (richMessage != null) {
            // Grouping needs a non-empty key; a group with an empty key is ignored.
            if (richMessage.getGroup() != null && !TextUtils.isEmpty(richMessage.getGroup().getKey())) {
                builder.setGroup(richMessage.getGroup().getKey());
            }
            if (richMessage.getLargeIcon() != null) {
                builder.setLargeIcon(BitmapScaler.scaleToIconSize(context,
                        loadBitmap(context, richMessage.getLargeIcon().getSource())));
            }
            if (richMessage.getMedia() != null) {
                Bitmap picture = loadBitmap(context, richMessage.getMedia().getSource());
                if (picture != null) {
                    // Replaces the big-text style only when the picture loaded, and the body moves
                    // into the summary text; a failed load keeps the big-text style.
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture)
                            .setSummaryText(message.getBody()));
                }
            }
            if (richMessage.getButtons() != null) {
                // The buttons get the same notification id and channel as the notification itself.
                List<NotificationCompat.Action> actions = NotificationButtons.createButtons(context,
                        richMessage.getButtons(), notificationId, CHANNEL_ID, message);
                for (NotificationCompat.Action action : actions) {
                    builder.addAction(action);
                }
            }
        }
        // The image loads above run on the calling thread and each may wait up to 10 seconds, so a
        // large icon plus a picture can delay posting by up to 20 seconds.
        manager(context).notify(notificationId, builder.build());
        return notificationId;
    }

    /**
     * A tap on the notification goes through the proxy activity, which reports the click and then
     * opens the message's click action, or the app.
     */
    private static Intent clickIntent(Context context, CynoVioPushMessage message, int notificationId) {
        Intent contentIntent;
        // A click action becomes an intent limited to this app's package; without one, the app's
        // launch intent is used.
        if (!TextUtils.isEmpty(message.getClickAction())) {
            contentIntent = new Intent(message.getClickAction()).setPackage(context.getPackageName());
        } else {
            contentIntent = PendingIntentFactory.getLaunchIntent(context);
        }
        Intent intent = new Intent(context, ProxyNotificationActionActivity.class);
        intent.putExtra("com.cynovio.push.notification.action.NOTIFICATION_ID", notificationId);
        intent.putExtra("com.cynovio.push.notification.action.NOTIFICATION_CHANNEL_ID", CHANNEL_ID);
        intent.putExtra("com.cynovio.push.notification.MESSAGE", message);
        if (contentIntent != null) {
            // CLEAR_TOP removes the activities above an existing instance of the target instead of
            // stacking another copy on top.
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.cynovio.push.notification.CONTENT_INTENT",
                    PendingIntentFactory.getActivity(context, contentIntent));
        }
        return intent;
    }

    /**
     * The message's own sound (a raw resource name) comes before the options' sound.
     */
    private static Uri soundOf(Context context, CynoVioPushMessage message, NotificationOptions options) {
        // getResourceId looks up the message's sound name among raw resources, where 0 means no
        // match. For example, a sound "alert" with no raw/alert resource falls through to the
        // options' sound, which may be null.
        int soundId = NotificationUtils.getResourceId(context, message.getSound(), "raw");
        if (soundId != 0) {
            return Uri.parse("android.resource://" + context.getPackageName() + "/" + soundId);
        }
        return options.getSound();
    }

    /**
     * The image of a URL, asset or drawable name; null when it cannot be had within 10 seconds.
     */
    private static Bitmap loadBitmap(Context context, String source) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        try {
            // get waits on the calling thread; a timeout, an interruption or a failed load is
            // logged and gives null.
            return new BitmapRequest(source).load(context).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            PushLog.logWithCause(TAG, "Failed to load the image " + source, e);
            return null;
        }
    }

    private static NotificationOptions optionsOrDefault(Context context) {
        NotificationOptions options = getOptions(context);
        return options != null ? options : NotificationOptions.newDefaultOptions();
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
