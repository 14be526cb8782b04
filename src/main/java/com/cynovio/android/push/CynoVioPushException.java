/*
 * Carries a numeric result code with the message so callers can branch on getCode() rather than on
 * text; the code is fixed at construction.
 */
package com.cynovio.android.push;

/**
 * A failed call to the push server: getCode() is the server's result code (40401: the token is not
 * registered), or a negative code when no answer came (-1: network or parse error, -2: no server
 * configured).
 */
public class CynoVioPushException extends Exception {
    private final int code;

    public CynoVioPushException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CynoVioPushException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
