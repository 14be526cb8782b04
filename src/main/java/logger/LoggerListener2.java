package logger;

import filter.LogFilter;

/**
 * The user's listener of a logger service: told when a log reached the collector (success), was
 * dropped by a filter, was kept to be sent (save), or failed. Crash logs are not reported here.
 */
public interface LoggerListener2 {
    void onSuccess(LogEntry entry);

    /**
     * filter is the one that dropped the entry.
     */
    void onFilter(LogEntry entry, LogFilter filter);

    void onSave(LogEntry entry);

    void onError(LogEntry entry, Exception e);
}
