package com.cynovio.android.logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Logs sent (and stored) together. The UUID names the batch's log file; the send time is stamped
 * just before each send attempt.
 */
public class LogBatch extends ArrayList<LogData> implements Serializable {
    private static final long serialVersionUID = -2263001234928831101L;

    private final UUID uuid;
    /**
     * Stays 0 until setSendTime is called; LogRequest sends whatever value it holds.
     */
    private long sendTime;

    public LogBatch() {
        this(UUID.randomUUID(), new ArrayList<LogData>());
    }

    public LogBatch(List<LogData> logs) {
        this(UUID.randomUUID(), logs);
    }

    public LogBatch(UUID uuid, List<LogData> logs) {
        // The logs are copied into the batch, so later changes to the given list don't reach it.
        super(logs);
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
