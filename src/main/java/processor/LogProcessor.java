package processor;

import com.cynovio.android.logger.LogData;

import java.util.Map;

/**
 * Adds fields to each log before it is filtered and sent; returns the fields to merge in.
 */
public interface LogProcessor {
    /**
     * Returns only the fields to add; the log itself is passed for reading.
     */
    Map<String, Object> addMetadata(LogData log);
}
