/*
 * Maps each result of the logger bridge to the fixed integer code passed to the caller;
 * NOT_INITIALIZE with 101 is the only one.
 */
package com.cynovio.android.unity.logger;

/**
 * Result codes of the logger module of the Unity bridge.
 */
public enum LoggerPluginResultCode {
    NOT_INITIALIZE(101);

    private final int code;

    LoggerPluginResultCode(int code) {
        this.code = code;
    }

    /** The code. */
    public int getCode() {
        return code;
    }
}
