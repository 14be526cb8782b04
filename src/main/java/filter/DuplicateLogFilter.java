/*
 * Remembers when each type, level and message combination last passed, and drops repeats until
 * that entry expires; crash logs skip the check.
 */
package filter;

import com.cynovio.android.logger.LogData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Drops a normal log that repeats one seen within the expire time: same type, level and message.
 */
public class DuplicateLogFilter extends LogFilter {
    private final Map<String, Long> seen = new HashMap<>();
    /**
     * Starts at 0, which expires every entry on each call, so no duplicate is dropped until
     * setExpireTimeMillis gives a positive time.
     */
    private volatile long expireTimeMillis;

    public DuplicateLogFilter(boolean enabled) {
        super(enabled);
    }

    public void setExpireTimeMillis(long expireTimeMillis) {
        this.expireTimeMillis = expireTimeMillis;
    }

    @Override
    public String getName() {
        return "DuplicateLogFilter";
    }

    @Override
    public synchronized int apply(LogData log) {
        if (isCrashType(log.getLogType())) {
            return PASSED;
        }
        long now = System.currentTimeMillis();
        // Expired entries are pruned first. With an expire time of 5000, a key stored at 1000 is
        // removed at 6000, and the same log passes again.
        for (Iterator<Long> it = seen.values().iterator(); it.hasNext(); ) {
            if (now - it.next() >= expireTimeMillis) {
                it.remove();
            }
        }
        // A null field becomes "null" in the key, so two logs that both lack a message count as
        // the same.
        String key = log.getLogType() + "|" + log.getLogLevel() + "|" + log.getMessage();
        if (seen.containsKey(key)) {
            return FILTERED;
        }
        // The time is stored only when a log passes, so repeats inside the window don't extend it.
        seen.put(key, now);
        return PASSED;
    }
}
