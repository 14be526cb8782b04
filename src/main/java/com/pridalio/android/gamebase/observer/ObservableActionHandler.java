/*
 * Base for handlers that each act on one ObserverData and report back through a Callback;
 * toMessage turns that data into an ObserverMessage under the data's type.
 */
package com.pridalio.android.gamebase.observer;

import java.util.HashMap;
import java.util.Map;

public abstract class ObservableActionHandler
{
    protected ObserverData data;

    public ObservableActionHandler(ObserverData data)
    {
        this.data = data;
    }

    /**
     * Code and message are always put, even when message is null, while the data key is added only
     * when extraData is non-null.
     */
    protected ObserverMessage toMessage()
    {
        String type = data.type;
        Map<String, Object> map = new HashMap<>();
        map.put("code", data.code);
        map.put("message", data.message);
        if (data.extraData != null)
        {
            map.put("data", data.extraData);
        }

        return new ObserverMessage(type, map);
    }

    public abstract void handle(Callback callback);

    public interface Callback
    {
        void onMessage(ObserverMessage message);
    }
}
