/*
 * Static logging facade that sends each message to every registered Loggable, keyed by a type
 * string. println asks each Loggable whether to print, given the shared level sLevel and the
 * message's level, and prepends that Loggable's prefix as "[prefix] " when one is set. A
 * LogCatLoggable is registered under LOGCAT when the class loads, and addLoggable, removeLoggable
 * and setMessagePrefix change the shared map. The d, i, w, e, v and wtf overloads all pass into
 * println with their own priority.
 */
package com.pridalio.android.gamebase.base.log;

import android.text.TextUtils;

import logging.LogCatLoggable;

import java.util.HashMap;

public class Logger {
    public final static String LOGCAT = "LogCat";

    /*
     * description: Priority constants for the println method.
     */
    public final static int VERBOSE = 2;
    public final static int DEBUG = 3;
    public final static int INFO = 4;
    public final static int WARN = 5;
    public final static int ERROR = 6;
    public final static int ASSERT = 7;

    /**
     * A HashMap, so the order in which Loggables print is not defined; adding a second object
     * under the same type replaces the first.
     */
    private static HashMap<String, Loggable> sLogs = new HashMap<String, Loggable>();
    /**
     * Starts at WARN; the comparison against it is made by each Loggable's isLoggable, not here.
     */
    private static int sLevel = Logger.WARN;

    static {
        addLoggable(LOGCAT, new LogCatLoggable());
    }

    /*
     * description: The function to register implementated Loggable objects.
     */
    public static void addLoggable(String type, Loggable obj) {
        sLogs.put(type, obj);
    }

    /*
     * description： The function for Logger's debug.
     */
    public static void d(String tag, String msg, Throwable tr) {
        println(Logger.DEBUG, tag, msg, tr);
    }

    /*
     * description： The function for Logger's error.
     */
    public static void e(String tag, String errMsg, Throwable tr) {
        println(Logger.ERROR, tag, errMsg, tr);
    }

    public static int getLogLevel() {
        return sLevel;
    }

    public static void i(String tag, String msg, Throwable tr) {
        println(Logger.INFO, tag, msg, tr);
    }

    /**
     * Lets a message through whatever the current level by switching sLevel to VERBOSE for the
     * call. The old level is restored only if sLevel is still VERBOSE afterwards, so a level set
     * by another caller during the call is kept. A logLevel that matches none of the six cases
     * prints nothing.
     */
    public static void printLogBeforeInitialize(int logLevel, String tag, String message) {
        int prevLoggerLevel = Logger.getLogLevel();

        Logger.setLogLevel(Logger.VERBOSE);

        switch (logLevel) {
            case Logger.DEBUG:
                Logger.d(tag, message);
                break;
            case Logger.INFO:
                Logger.i(tag, message);
                break;
            case Logger.WARN:
                Logger.w(tag, message);
                break;
            case Logger.ERROR:
                Logger.e(tag, message);
                break;
            case Logger.VERBOSE:
                Logger.v(tag, message);
                break;
            case Logger.ASSERT:
                Logger.wtf(tag, message);
                break;
        }

        if (Logger.getLogLevel() == Logger.VERBOSE) {
            Logger.setLogLevel(prevLoggerLevel);
        }
    }

    public static void println(int logLevel, String tag, String message, Throwable throwable) {
        // Each entry is checked separately, so one Loggable can print a message that another
        // filters out.
        for (String key : sLogs.keySet()) {
            Loggable logCat = sLogs.get(key);

            // addLoggable accepts a null object, so null entries can exist; they are skipped.
            if ((logCat == null) || (!logCat.isLoggable(sLevel, logLevel))) {
                continue;
            }

            String messagePrefix = logCat.getMessagePrefix();
            String printMessage = message;

            // Example: prefix "Game" and message "start" print as "[Game] start"; a null or empty
            // prefix leaves the message unchanged.
            if (!TextUtils.isEmpty(messagePrefix)) {
                printMessage = "[" + messagePrefix + "] " + message;
            }

            logCat.println(logLevel, tag, printMessage, throwable);
        }
    }

    public static Loggable removeLoggable(String type) {
        return sLogs.remove(type);
    }

    /*
     * description: The function to save log level in setLogLevel.
     */
    public static void setLogLevel(int logLevel) {
        sLevel = logLevel;
    }

    public static void setMessagePrefix(String type, String prefix) {
        // An unknown type is ignored rather than added.
        if (sLogs.containsKey(type)) {
            Loggable logger = sLogs.get(type);

            if (logger != null) {
                logger.setMessagePrefix(prefix);
            }
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        println(Logger.VERBOSE, tag, msg, tr);
    }

    public static void w(String tag, String msg, Throwable tr) {
        println(Logger.WARN, tag, msg, tr);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        println(Logger.ASSERT, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        Logger.d(tag, msg, null);
    }

    public static void e(String tag, String errMsg) {
        Logger.e(tag, errMsg, null);
    }

    public static void i(String tag, String msg) {
        Logger.i(tag, msg, null);
    }

    public static void v(String tag, String msg) {
        v(tag, msg, null);
    }

    public static void w(String tag, String msg) {
        w(tag, msg, null);
    }

    public static void wtf(String tag, String msg) {
        wtf(tag, msg, null);
    }

    /**
     * Passes a null message, so the throwable carries the content; with a prefix set, the
     * concatenation in println yields "[prefix] null".
     */
    public static void w(String tag, Throwable tr) {
        Logger.w(tag, null, tr);
    }

    public static void wtf(String tag, Throwable tr) {
        Logger.wtf(tag, null, tr);
    }

    public static void println(int logLevel, String tag, String message) {
        println(logLevel, tag, message, null);
    }
}
