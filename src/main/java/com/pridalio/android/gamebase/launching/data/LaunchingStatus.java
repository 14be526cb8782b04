package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** The launching status: a code (2xx playable, 3xx update/blocked/closed/maintenance) and its message. */
public class LaunchingStatus extends ValueObject {
    /**
     * 0 when Gson finds no code.
     */
    private int code;
    private String message;

    /**
     * Lets the SDK build a status without parsing a launching answer.
     */
    public LaunchingStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }
}
