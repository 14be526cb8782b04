/*
 * Drops a log whose type is "SESSION" in any letter case and passes all others, including a log
 * with no type.
 */
package filter;

import com.cynovio.android.logger.LogData;

/**
 * Drops session logs (session logs are off in settings).
 */
public class SessionLogFilter extends LogFilter {
    public SessionLogFilter(boolean enabled) {
        super(enabled);
    }

    @Override
    public String getName() {
        return "SessionLogFilter";
    }

    @Override
    public int apply(LogData log) {
        return "SESSION".equalsIgnoreCase(log.getLogType()) ? FILTERED : PASSED;
    }
}
