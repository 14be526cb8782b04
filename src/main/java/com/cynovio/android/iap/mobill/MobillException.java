package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A failed Mobill call: an HTTP error, an I/O error, an unreadable reply or a reply whose header
 * reports a failure. The server's trace error, when it sent one, is the cause.
 */
public class MobillException extends Exception {
    private static final long serialVersionUID = 1L;

    private final MobillError error;

    /**
     * The server's trace error becomes the cause through MobillError.
     */
    MobillException(int code, @Nullable String message, @Nullable MobillTraceException traceError) {
        this(new MobillError(code, message, traceError));
    }

    /**
     * Takes the message first and the code second, the reverse of the three-argument constructor.
     */
    MobillException(@Nullable String message, int code) {
        this(code, message, null);
    }

    MobillException(@NonNull MobillError error) {
        // Message and cause come from the error, so getMessage and getCause agree with getError().
        super(error.getMessage(), error.getCause());
        this.error = error;
    }

    @NonNull
    public MobillError getError() {
        return error;
    }
}
