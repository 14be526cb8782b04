package com.cynovio.android.logger.storage;

/**
 * A failure inside log storage, carrying its cause.
 */
public class LogStorageException extends Exception {
    public LogStorageException(Throwable cause) {
        // With no message of its own, the exception takes the cause's toString as its message.
        super(cause);
    }
}
