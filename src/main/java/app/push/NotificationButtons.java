/*
 * Turns a push message's button descriptions into notification actions. createButtons maps each
 * ButtonInfo's type to an action kind. A helper for that kind then gets a PendingIntent from
 * NotificationIntents and wraps it in a NotificationCompat.Action, with the button name as its
 * title and icon 0. Reply buttons also attach a RemoteInput whose result key is generated for that
 * button and stored in the intent.
 */
package app.push;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Action;
import androidx.core.app.RemoteInput;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.message.ButtonInfo;
import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class NotificationButtons {
    private static Action dismissButton(@NonNull Context context, @Nullable String name,
            int notificationId, String channelId, @NonNull CynoVioPushMessage pushMessage) {

        PendingIntent intent = NotificationIntents.dismissIntent(context, notificationId, channelId, pushMessage);
        return buildDismissButton(name, intent);
    }

    private static Action openUrlButton(@NonNull Context context, @Nullable String name,
            @Nullable String urlLink, int notificationId, String channelId, @NonNull CynoVioPushMessage pushMessage) {

        PendingIntent intent = NotificationIntents.openUrlIntent(context, urlLink, notificationId, channelId, pushMessage);
        return buildOpenUrlButton(name, intent);
    }

    /**
     * Icon 0 is passed for every button; the dismiss, open-app and open-url builders have the same
     * shape and differ only in the intent they receive.
     */
    private static NotificationCompat.Action buildDismissButton(String name, PendingIntent intent) {
        return new NotificationCompat.Action.Builder(0, name, intent).build();
    }

    /**
     * The remote input is what turns this action into an inline text field;
     * setAllowGeneratedReplies lets the system offer suggested replies for it.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static NotificationCompat.Action buildReplyButton(String replyInputName, String replyInputHint,
            String replyResultKey, PendingIntent intent) {

        RemoteInput remoteInput = buildRemoteInput(replyResultKey, replyInputHint);

        return new NotificationCompat.Action.Builder(0, replyInputName, intent)
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .build();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static RemoteInput buildRemoteInput(String replyResultKey, String replyInputHint) {
        return new RemoteInput.Builder(replyResultKey)
                .setLabel(replyInputHint)
                .build();
    }

    /**
     * Returns actions in the order of buttonInfos and skips buttons that produce none, so the list
     * can be shorter than the input. For example, reply, dismiss and open-url buttons on API 23
     * give two actions: dismiss, then open-url. buttonInfos must be non-null, since the loop
     * iterates it directly.
     */
    public static List<Action> createButtons(@NonNull Context context, List<ButtonInfo> buttonInfos,
            int notificationId, String channelId, @NonNull CynoVioPushMessage pushMessage) {

        List<Action> actions = new ArrayList<>();
        for (ButtonInfo buttonInfo : buttonInfos) {
            // Every case below uses buttonInfo.getName() as the button label. c() is passed as the reply
            // hint and d() as the URL link.
            PushAction.ActionType actionType = PushAction.ActionType.fromButtonType(buttonInfo.getType());

            NotificationCompat.Action action = null;

            switch (actionType) {
                case REPLY:
                    // RemoteInput replies need API 24, so below that the reply button is left out
                    // rather than shown without an input field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        action = replyButton(context, buttonInfo.getName(),
                                buttonInfo.getHint(), notificationId, channelId, pushMessage);
                    }
                    break;
                case OPEN_URL:
                    action = openUrlButton(context, buttonInfo.getName(),
                            buttonInfo.getLink(), notificationId, channelId, pushMessage);
                    break;
                case OPEN_APP:
                    action = openAppButton(context, buttonInfo.getName(), notificationId, channelId, pushMessage);
                    break;
                case DISMISS:
                    action = dismissButton(context, buttonInfo.getName(), notificationId, channelId, pushMessage);
                    break;
                default:
                    break;
            }

            // A null action marks a skipped button, so the returned list never contains null.
            if (action != null) {
                actions.add(action);
            }
        }

        return actions;
    }

    private static Action openAppButton(@NonNull Context context, @Nullable String title, int notificationId, String channelId,
            @NonNull CynoVioPushMessage pushMessage) {

        PendingIntent intent = NotificationIntents.openAppIntent(context, notificationId, channelId, pushMessage);

        return buildOpenAppButton(title, intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Action replyButton(@NonNull Context context, @Nullable String replyInputName,
            @Nullable String replyInputHint, int notificationId, String channelId,
            @NonNull CynoVioPushMessage pushMessage) {

        // A fresh UUID keeps each reply button's result key distinct. The same key goes into both
        // the intent extra and the RemoteInput, and these must match for the typed text to be
        // found again.
        String replyResultKey = UUID.randomUUID().toString();
        PendingIntent intent = NotificationIntents.replyIntent(context, replyResultKey,
                notificationId, channelId, pushMessage);

        return buildReplyButton(replyInputName, replyInputHint, replyResultKey, intent);
    }

    private static NotificationCompat.Action buildOpenAppButton(String name, PendingIntent intent) {
        return new NotificationCompat.Action.Builder(0, name, intent).build();
    }

    private static NotificationCompat.Action buildOpenUrlButton(String name, PendingIntent intent) {
        return new NotificationCompat.Action.Builder(0, name, intent).build();
    }
}
