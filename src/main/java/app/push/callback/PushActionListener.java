/*
 * A PushListener subtype whose implementers receive each PushAction through handlePushAction.
 */
package app.push.callback;

import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListener;

public interface PushActionListener extends PushListener {

    void handlePushAction(PushAction pushAction);
}
