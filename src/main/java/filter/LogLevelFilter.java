/*
 * Compares LogLevel priorities: a normal log passes when its level's priority is at least the
 * filter's, which starts at DEBUG.
 */
package filter;

import com.cynovio.android.logger.LogData;

import logger.LogLevel;

/**
 * Drops normal logs whose level is below the filter level; crash and session logs always pass.
 */
public class LogLevelFilter extends LogFilter {
    private volatile LogLevel filterLevel = LogLevel.DEBUG;

    public LogLevelFilter(boolean enabled) {
        super(enabled);
    }

    public void setFilterLevel(LogLevel filterLevel) {
        // null is ignored, keeping the previous level.
        if (filterLevel != null) {
            this.filterLevel = filterLevel;
        }
    }

    @Override
    public String getName() {
        return "LogLevelFilter";
    }

    @Override
    public int apply(LogData log) {
        String type = log.getLogType();
        LogLevel level = log.getLogLevel();
        // A log whose level can't be read passes as well, so it is never dropped by level.
        if (isCrashType(type) || "SESSION".equalsIgnoreCase(type) || level == null) {
            return PASSED;
        }
        // Equal priorities pass; only a strictly lower priority is dropped.
        return level.getPriority() < filterLevel.getPriority() ? FILTERED : PASSED;
    }
}
