/*
 * A PushListener subtype whose implementers receive a CynoVioPushMessage together with a boolean
 * systemTray flag through handlePushMessageWithFlag.
 */
package app.push.callback;

import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.message.CynoVioPushMessage;

public interface PushMessageReceivedListener extends PushListener {

    void handlePushMessageWithFlag(CynoVioPushMessage message, boolean systemTray);
}
