package logger;

/**
 * Level of a log entry. The level names are what the collector receives in the "logLevel" field.
 */
public enum LogLevel {
    DEBUG(0),
    INFO(1),
    WARN(2),
    ERROR(3),
    FATAL(4),
    /**
     * NETWORK through NETWORK_INSIGHTS share INFO's priority of 1, and CRASH shares FATAL's 4, so
     * the level filter treats them alike.
     */
    NETWORK(1),
    EVENT(1),
    CUSTOM(1),
    SESSION(1),
    NETWORK_INSIGHTS(1),
    CRASH(4),
    /**
     * NONE is above every other level, so a filter at NONE drops every log.
     */
    NONE(5);

    private final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }

    /**
     * Severity used by the level filter: a log whose priority is below the filter level is dropped.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Parses a level name, ignoring case; null when the name matches no level.
     */
    public static LogLevel parse(String name) {
        return parse(name, null);
    }

    /**
     * A null name, or one that matches no level, gives defaultLevel, which may itself be null.
     */
    public static LogLevel parse(String name, LogLevel defaultLevel) {
        if (name != null) {
            for (LogLevel level : values()) {
                // Whitespace around the name is trimmed, so " error " parses to ERROR.
                if (level.name().equalsIgnoreCase(name.trim())) {
                    return level;
                }
            }
        }
        return defaultLevel;
    }
}
