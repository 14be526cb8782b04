package filter;

import com.cynovio.android.logger.LogData;

/**
 * A rule that drops logs before they are sent. {@link #apply} returns {@link #FILTERED} for a log
 * it drops and {@link #PASSED} otherwise; a disabled filter is skipped.
 */
public abstract class LogFilter {
    /**
     * apply returns one of these two values. Callers compare against them, not against a boolean.
     */
    public static final int PASSED = 0;
    public static final int FILTERED = 1;

    private final boolean enabled;

    protected LogFilter(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public abstract String getName();

    public abstract int apply(LogData log);

    /**
     * Compared ignoring case. A null type is not a crash type.
     */
    static boolean isCrashType(String logType) {
        return "CRASH".equalsIgnoreCase(logType)
                || "HANDLED".equalsIgnoreCase(logType)
                || "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(logType)
                || "CRASH_FROM_UNITY".equalsIgnoreCase(logType);
    }
}
