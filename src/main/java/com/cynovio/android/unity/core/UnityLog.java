/*
 * Static facade that forwards debug, warning and error messages to ConsoleLogger at the matching
 * level, passing tag and message unchanged; the three-argument e also passes the throwable on.
 */
package com.cynovio.android.unity.core;

import app.core.ConsoleLogger;

/**
 * 유니티 연동용 로그 유틸리티 클래스입니다.
 */
public class UnityLog {
    public static void d(String tag, String msg) {
        ConsoleLogger.debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        ConsoleLogger.error(tag, msg);
    }

    public static void w(String tag, String msg) {
        ConsoleLogger.warn(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        ConsoleLogger.error(tag, msg, throwable);
    }
}
