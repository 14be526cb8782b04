package logger;

/**
 * Names the log API a logger talks to: the path segment of the collector and settings URLs and
 * the log format version stamped on each log.
 */
public final class LogConfig {

    /**
     * The constructor is private, so DEFAULT is the only instance; it uses "v2" both as the path
     * segment and as the log version.
     */
    public static final LogConfig DEFAULT = new LogConfig("v2", "v2");

    private final String name;
    private final String logVersion;

    private LogConfig(String name, String logVersion) {
        this.name = name;
        this.logVersion = logVersion;
    }

    public String getName() {
        return name;
    }

    public String getLogVersion() {
        return logVersion;
    }
}
