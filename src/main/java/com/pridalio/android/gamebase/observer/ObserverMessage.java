/*
 * Pairs a type with a map of values and renders both as a JSON-like string; Type holds the three
 * type names the factory checks for.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.JsonUtil;

import java.util.Map;

import org.json.JSONException;

public class ObserverMessage
{
    public final String type;

    public final Map<String, Object> data;

    public ObserverMessage(String type, Map<String, Object> data)
    {
        this.type = type;
        this.data = data;
    }

    @Override
    public String toString()
    {
        String stringData = null;

        try
        {
            stringData = JsonUtil.toJSONString(data);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // If conversion throws, the stack trace is printed and stringData stays null, so the
        // result ends with "data":null.
        return "{" +
                "\"type\":" + "\"" + type + "\"" + "," +
                "\"data\":" + stringData +
                "}";
    }

    public static class Type
    {
        public static final String HEARTBEAT = "heartbeat";
        public static final String LAUNCHING = "launching";
        public static final String NETWORK = "network";
    }
}
