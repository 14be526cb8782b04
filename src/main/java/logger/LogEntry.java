/*
 * Collects a log's fields through the Builder, whose alias setters all write the same builder
 * fields, then copies the non-null ones into a map, always adding a creation time. Getters read
 * back from that map, converting the level and time. Subclasses add fields through setField or
 * putField, and the copy constructor duplicates both maps so a derived entry never shares them
 * with its source.
 */
package logger;

import java.util.HashMap;
import java.util.Map;

/**
 * One log as the logger's users build it. Its data map uses the collector's field names
 * (logType, logLevel, body, transactionID, createTime); user fields are kept apart and merged by
 * the logger when it is sent. The builder accepts both call vocabularies found in the callers
 * (setType/category, setLevel/level, setMessage/name).
 */
public class LogEntry {

    static final String KEY_TYPE = "logType";
    static final String KEY_LEVEL = "logLevel";
    static final String KEY_MESSAGE = "body";
    static final String KEY_TRANSACTION_ID = "transactionID";
    static final String KEY_CREATE_TIME = "createTime";

    private final Map<String, Object> data;
    /**
     * Null when none were given; otherwise this entry's own map, replaced whole by setUserFields.
     */
    private Map<String, Object> userFields;

    protected LogEntry(Builder builder) {
        data = new HashMap<>();
        if (builder.type != null) {
            data.put(KEY_TYPE, builder.type);
        }
        if (builder.level != null) {
            // The level is stored by its enum name, so getLevel parses the text back.
            data.put(KEY_LEVEL, builder.level.name());
        }
        if (builder.message != null) {
            data.put(KEY_MESSAGE, builder.message);
        }
        if (builder.transactionId != null) {
            data.put(KEY_TRANSACTION_ID, builder.transactionId);
        }
        // A create time of 0 counts as unset and is replaced by the build moment in epoch
        // milliseconds, so an explicit 0 cannot be stored.
        data.put(KEY_CREATE_TIME, builder.createTime != 0L ? builder.createTime : System.currentTimeMillis());
        // Copied so later changes to the caller's map don't reach this entry; the copy is shallow,
        // so the values themselves are shared.
        userFields = builder.userFields != null ? new HashMap<>(builder.userFields) : null;
    }

    /**
     * Copy constructor; subclasses such as crash logs start from a built entry and add fields.
     */
    protected LogEntry(LogEntry entry) {
        data = new HashMap<>(entry.data);
        // Shallow copies: the subclass can add keys without touching the source entry, but the
        // field values are shared.
        userFields = entry.userFields != null ? new HashMap<>(entry.userFields) : null;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Overwrites any existing value, standard keys included; for example setField("logLevel",
     * LogLevel.ERROR) stores the enum itself, which getLevel then returns without parsing.
     */
    protected void setField(String key, Object value) {
        data.put(key, value);
    }

    protected void putField(String key, Object value) {
        setField(key, value);
    }

    public void setUserFields(Map<String, Object> userFields) {
        this.userFields = userFields != null ? new HashMap<>(userFields) : null;
    }

    /**
     * Returns the entry's own map, not a copy, so caller changes alter the entry.
     */
    public Map<String, Object> getUserFields() {
        return userFields;
    }

    /**
     * A copy of the log data (without user fields).
     */
    public Map<String, Object> getData() {
        return new HashMap<>(data);
    }

    public String getType() {
        return (String) data.get(KEY_TYPE);
    }

    public LogLevel getLevel() {
        Object level = data.get(KEY_LEVEL);
        // With no level set, String.valueOf(null) yields the text "null", which is what
        // LogLevel.parse receives.
        return level instanceof LogLevel ? (LogLevel) level : LogLevel.parse(String.valueOf(level));
    }

    public String getMessage() {
        return (String) data.get(KEY_MESSAGE);
    }

    public String getTransactionId() {
        return (String) data.get(KEY_TRANSACTION_ID);
    }

    public long getCreateTime() {
        Object time = data.get(KEY_CREATE_TIME);
        // Any non-number value gives 0.
        return time instanceof Number ? ((Number) time).longValue() : 0L;
    }

    public static class Builder {
        private String type;
        private LogLevel level;
        private String message;
        private String transactionId;
        private long createTime;
        private Map<String, Object> userFields;

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setLogType(String type) {
            return setType(type);
        }

        public Builder category(String type) {
            return setType(type);
        }

        public Builder setLevel(LogLevel level) {
            this.level = level;
            return this;
        }

        public Builder setLogLevel(LogLevel level) {
            return setLevel(level);
        }

        public Builder level(LogLevel level) {
            return setLevel(level);
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder name(String message) {
            return setMessage(message);
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder transactionId(String transactionId) {
            return setTransactionId(transactionId);
        }

        public Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder setUserFields(Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        public Builder userFields(Map<String, Object> userFields) {
            return setUserFields(userFields);
        }

        /**
         * Each call builds a separate entry from the builder's current values.
         */
        public LogEntry build() {
            return new LogEntry(this);
        }
    }
}
