package com.pridalio.android.gamebase.base.log;

/**
 * One output of the Logger fan-out. Each Loggable decides for itself whether a message passes the
 * global level and keeps its own message prefix.
 */
public interface Loggable {

    /**
     * globalLevel is the Logger's level and level the message's level; each implementation does
     * its own comparison.
     */
    boolean isLoggable(int globalLevel, int level);

    String getMessagePrefix();

    void setMessagePrefix(String prefix);

    /**
     * Called only for messages that isLoggable let through.
     */
    void println(int level, String tag, String message, Throwable throwable);
}
