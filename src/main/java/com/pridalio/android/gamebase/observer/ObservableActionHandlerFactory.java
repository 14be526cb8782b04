/*
 * Chooses an ObservableActionHandler from the data's type, which is compared case-insensitively
 * against the network, heartbeat and launching constants in that order. Any other type gets an
 * anonymous handler that only logs a warning and, if a callback is given, passes the data back
 * unchanged as a message.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.observer.heartbeat.HeartbeatObservableActionHandler;

import launching.LaunchingObservableActionHandler;
import network.NetworkObservableActionHandler;

public class ObservableActionHandlerFactory
{
    public ObservableActionHandler createHandler(ObserverData data)
    {
        ObservableActionHandler handler;
        String type = data.type;

        if (type.equalsIgnoreCase(ObserverMessage.Type.NETWORK))
        {
            handler = new NetworkObservableActionHandler(data);
        } else if (data.type.equalsIgnoreCase(ObserverMessage.Type.HEARTBEAT))
        {
            handler = new HeartbeatObservableActionHandler(data);
        } else if (data.type.equalsIgnoreCase(ObserverMessage.Type.LAUNCHING))
        {
            handler = new LaunchingObservableActionHandler(data);
        } else
        {
            // Fallback for unknown types: the callback is still called synchronously, so a caller
            // waiting on it hears back even though nothing is done.
            handler = new ObservableActionHandler(data) {
                @Override
                public void handle(Callback callback)
                {
                    Logger.w("ObservableActionHandlerFactory", "The ObservableActionType(" + type + ") is not defined internally. Therefore, there is nothing to do.");
                    if (callback != null)
                    {
                        callback.onMessage(toMessage());
                    }
                }
            };
        }

        return handler;
    }
}
