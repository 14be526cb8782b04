/*
 * Holds a list of type names and drops a log when its type matches any of them.
 */
package filter;

import com.cynovio.android.logger.LogData;

import java.util.ArrayList;
import java.util.List;

/**
 * Drops logs whose type is one of the filter types (compared ignoring case).
 */
public class LogTypeFilter extends LogFilter {
    private volatile List<String> filterTypes = new ArrayList<>();

    public LogTypeFilter(boolean enabled) {
        super(enabled);
    }

    public void setFilterTypes(List<String> filterTypes) {
        // The list is copied, so later changes to the caller's list have no effect; null clears
        // the filter.
        this.filterTypes = filterTypes != null ? new ArrayList<>(filterTypes) : new ArrayList<String>();
    }

    @Override
    public String getName() {
        return "LogTypeFilter";
    }

    @Override
    public int apply(LogData log) {
        String type = log.getLogType();
        // The loop works on the list read once from the field, and setFilterTypes replaces that
        // list rather than editing it, so a concurrent set doesn't disturb a running loop.
        for (String filterType : filterTypes) {
            // A log with no type is never dropped here, because equalsIgnoreCase(null) is false.
            if (filterType.equalsIgnoreCase(type)) {
                return FILTERED;
            }
        }
        return PASSED;
    }
}
