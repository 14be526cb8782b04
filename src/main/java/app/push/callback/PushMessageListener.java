package app.push.callback;

import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Listener that is handed each CynoVioPushMessage through handlePushMessage.
 */
public interface PushMessageListener extends PushListener {

    void handlePushMessage(CynoVioPushMessage cynoVioPushMessage);
}
