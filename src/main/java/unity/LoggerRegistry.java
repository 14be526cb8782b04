/*
 * Keeps a single process-wide map from project key to LoggerClient. addLogger refuses a key it
 * already holds, adopts a client LoggerFactory has already registered, or creates a new client
 * from the given output and zone. getLogger returns the stored client, or null.
 */
package unity;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.UnityLog;

import app.core.ServiceZone;
import logger.LoggerClient;
import logger.LoggerConfig;
import logger.LoggerFactory;
import output.LogOutput;

import java.util.HashMap;
import java.util.Map;

public class LoggerRegistry {
    private static final String logTag = "a";

    private final Map<String, LoggerClient> loggers = new HashMap<>();

    private LoggerRegistry() {
    }

    public static LoggerRegistry getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * creates the instance exactly once.
     */
    private static class InstanceHolder {
        static final LoggerRegistry instance = new LoggerRegistry();
    }

    public boolean addLogger(@NonNull Context context,
                             @NonNull String projectKey,
                             @NonNull LogOutput output,
                             @NonNull ServiceZone zone) {
        // A duplicate key returns false and leaves the existing entry untouched.
        if (loggers.containsKey(projectKey)) {
            UnityLog.e(logTag, "there are already projectKey(" + projectKey + ")");
            return false;
        }

        if (LoggerFactory.getInstance().isRegistered(projectKey)) {
            LoggerClient logger = LoggerFactory.getInstance().get(projectKey);
            loggers.put(projectKey, logger);
            return true;
        }

        final LoggerConfig config = new LoggerConfig.Builder().setProjectKey(projectKey).setZone(zone).setOutput(output).build();

        final LoggerClient logger = LoggerFactory.getInstance().create(context, config);
        // The result is stored even when null, so the key counts as taken for later addLogger
        // calls; the return value reports whether a client was obtained.
        loggers.put(projectKey, logger);
        return null != logger;
    }

    public LoggerClient getLogger(@NonNull String projectKey) {
        // Returns null both for unknown keys and for keys stored with a null client.
        if (!loggers.containsKey(projectKey)) {
            return null;
        }

        return loggers.get(projectKey);
    }
}
