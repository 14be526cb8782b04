package logging;

import android.util.Log;

import com.pridalio.android.gamebase.base.log.Loggable;

/**
 * The Loggable that Logger registers when it loads: writes each message to logcat at its level,
 * with the throwable's stack trace on the following lines.
 */
public class LogCatLoggable implements Loggable {

    /**
     * Null until setMessagePrefix is called.
     */
    private String messagePrefix;

    @Override
    public boolean isLoggable(int globalLevel, int level) {
        // Logger's levels are the android.util.Log priorities, so a message passes when its
        // priority is at least the global one.
        return level >= globalLevel;
    }

    @Override
    public String getMessagePrefix() {
        return messagePrefix;
    }

    @Override
    public void setMessagePrefix(String prefix) {
        this.messagePrefix = prefix;
    }

    @Override
    public void println(int level, String tag, String message, Throwable throwable) {
        String text = message;
        // The stack trace goes on the lines after the message. With a null message, the text is
        // the stack trace alone.
        if (throwable != null) {
            text = (message == null ? "" : message + '\n') + Log.getStackTraceString(throwable);
        }
        // Log.println throws on a null message, so the text "null" is written instead.
        Log.println(level, tag, text == null ? "null" : text);
    }
}
