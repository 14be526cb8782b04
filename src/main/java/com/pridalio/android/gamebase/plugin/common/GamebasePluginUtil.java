package com.pridalio.android.gamebase.plugin.common;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.plugin.communicator.message.NativeMessage;

/** Log tag, message prefixes, error domains and error replies shared by the engine plugins. */
public class GamebasePluginUtil {
    public static final String tag = "GamebasePlugin";

    public static String makeDomain(String className) {
        // Example: "Auth" gives "com.gamebase.plugin.Auth".
        return "com.gamebase.plugin." + className;
    }

    public static String makePrefix(String className) {
        // Example: "Auth" gives "[Auth] ", with a trailing space so the message can follow
        // directly.
        return "[" + className + "] ";
    }

    public static String makeMessage(String prefix, String message) {
        // Plain concatenation; nothing is added between prefix and message.
        return prefix + message;
    }

    /** The reply for a request that failed: the error code in the plugin's domain, with the cause. */
    public static NativeMessage makeErrorMessage(String scheme, int handle, int code, String domain, Exception e) {
        // The reply carries no data, only the error, which wraps e as its cause.
        return new NativeMessage(scheme, handle, new GamebaseException(domain, code, e), null, null);
    }
}
