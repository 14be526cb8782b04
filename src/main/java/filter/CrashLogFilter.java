/*
 * Drops every log whose type LogFilter.isCrashType accepts and passes all others; the enabled flag
 * is handed to LogFilter.
 */
package filter;

import com.cynovio.android.logger.LogData;

/**
 * Drops crash logs (crash logs are off in settings).
 */
public class CrashLogFilter extends LogFilter {
    public CrashLogFilter(boolean enabled) {
        super(enabled);
    }

    @Override
    public String getName() {
        return "CrashLogFilter";
    }

    @Override
    public int apply(LogData log) {
        return isCrashType(log.getLogType()) ? FILTERED : PASSED;
    }
}
