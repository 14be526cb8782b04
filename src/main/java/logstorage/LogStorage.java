package logstorage;

import com.cynovio.android.logger.LogBatch;

/**
 * Persistent store of log batches that could not be sent yet.
 */
public interface LogStorage {

    /** Removes and returns the oldest stored batch, or null when none is left. */
    LogBatch take() throws Exception;

    void store(LogBatch batch) throws Exception;

    /**
     * Unlike take and store, this declares no checked exception.
     */
    boolean remove(LogBatch batch);
}
