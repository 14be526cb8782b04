/*
 * Keeps only crash logs, as isCrashType judges them, and logs whose type is "SESSION" in any
 * letter case; every other type is dropped.
 */
package filter;

import com.cynovio.android.logger.LogData;

/**
 * Drops every log that is neither a crash nor a session log (normal logs are off in settings).
 */
public class NormalLogFilter extends LogFilter {
    public NormalLogFilter(boolean enabled) {
        super(enabled);
    }

    @Override
    public String getName() {
        return "NormalLogFilter";
    }

    @Override
    public int apply(LogData log) {
        String type = log.getLogType();
        return isCrashType(type) || "SESSION".equalsIgnoreCase(type) ? PASSED : FILTERED;
    }
}
