package com.cynovio.android.iap.mobill;

/**
 * The "traceError" ({code, message}) that the server adds inside "result" to a failed reply.
 */
public class MobillTraceException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The server's own error code, separate from the code of MobillError.
     */
    private final int code;

    MobillTraceException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
