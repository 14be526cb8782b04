package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ReflectionException;

public class PushProvider {
    /**
     * Accepted type names. They are passed unchanged as the adapter constructor argument.
     */
    public static class Type {
        public static final String NONE = "NONE";
        public static final String FCM = "FCM";
        public static final String ADM = "ADM";
    }

    /**
     * Reflection failures arrive as ReflectionException.
     */
    public static GamebaseToastPushable newToastPushable(String type) throws ReflectionException {
        return PushAdapterFactory.createToastPushable(type);
    }
}
