package logger;

import android.content.Context;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Makes one started logger per project key and hands the same one back for that key.
 */
public final class LoggerFactory {
    private static final LoggerFactory INSTANCE = new LoggerFactory();

    /**
     * The concurrent map lets get and isRegistered read without the lock.
     */
    private final Map<String, LoggerClient> loggers = new ConcurrentHashMap<>();

    private LoggerFactory() {
    }

    public static LoggerFactory getInstance() {
        return INSTANCE;
    }

    public boolean isRegistered(String projectKey) {
        return projectKey != null && loggers.containsKey(projectKey);
    }

    public LoggerClient get(String projectKey) {
        return projectKey != null ? loggers.get(projectKey) : null;
    }

    /**
     * Builds and starts a logger for the config's project key, or returns the one already made
     * for it.
     */
    public synchronized LoggerClient create(Context context, LoggerConfig config) {
        // An existing logger is returned even when this config differs from the one it was made
        // with.
        LoggerClient existing = loggers.get(config.getProjectKey());
        if (existing != null) {
            return existing;
        }
        try {
            // The application context, so the logger never holds on to an activity.
            DefaultLogger logger = new DefaultLogger(context.getApplicationContext(), config);
            // Started before it is registered, so get never returns an unstarted logger. If start
            // throws, nothing is registered.
            logger.start();
            loggers.put(config.getProjectKey(), logger);
            return logger;
        } catch (MalformedURLException e) {
            // The checked exception is rethrown as an unchecked one.
            throw new IllegalArgumentException("Invalid log collector URL.", e);
        }
    }
}
