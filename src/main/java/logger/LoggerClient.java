package logger;

import java.util.Map;

import filter.LogFilter;

/**
 * A logger for one project: sends log entries to the log collector and reports what became of
 * each one to its listener.
 */
public interface LoggerClient {

    void setUserField(String fieldName, Object value);

    void sendLog(LogEntry logEntry);

    void setListener(Listener listener);

    /**
     * Each log method takes a type, a name and extra fields, one method per kind of log.
     */
    void logNetwork(String type, String name, Map<String, Object> fields);

    void logEvent(String type, String name, Map<String, Object> fields);

    void logError(String type, String name, Map<String, Object> fields);

    void logCustom(String type, String name, Map<String, Object> fields);

    void logCrash(String type, String name, Map<String, Object> fields);

    /**
     * What became of a log: kept to be sent (accepted), dropped by a filter, accepted by the
     * collector (sent), or failed.
     */
    interface Listener {
        /**
         * onAccepted means the log is kept to be sent; only onSent means the collector took it.
         */
        void onAccepted(LoggerClient client, LogEntry entry);

        /**
         * filter is the one that dropped the entry.
         */
        void onFiltered(LoggerClient client, LogEntry entry, LogFilter filter);

        void onSent(LoggerClient client, LogEntry entry);

        void onFailed(LoggerClient client, LogEntry entry, Exception exception);
    }
}
