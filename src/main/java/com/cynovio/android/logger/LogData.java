/*
 * Wraps a log record in a string-keyed HashMap. Typed getters read fields by their collector keys
 * and mostly return them as text, while setters write the few fields the logger fills itself.
 */
package com.cynovio.android.logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import logger.LogLevel;

/**
 * One log as it travels through the queue, storage and the collector: a map of the collector's
 * field names to values. Serializable, so batches can be written to log files.
 */
public class LogData extends HashMap<String, Object> implements Serializable {
    /**
     * A fixed serialVersionUID keeps batches already written to log files readable after the class
     * is recompiled.
     */
    private static final long serialVersionUID = 7182399402345184201L;

    public LogData() {
        super();
    }

    public LogData(Map<String, Object> map) {
        super(map);
    }

    private String string(String key) {
        Object value = get(key);
        // Any non-null value is turned into text with String.valueOf, so a stored number 3 comes
        // back as "3". A missing key and a null value both give null.
        return value != null ? String.valueOf(value) : null;
    }

    /** createTime, or 0 when it is not set yet. */
    public long getCreateTime() {
        Object value = get("createTime");
        // Only a Number is read; a createTime stored as the text "123" gives 0, not 123.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    /** logLevel. */
    public LogLevel getLogLevel() {
        return LogLevel.parse(string("logLevel"));
    }

    /** The message ("body"). */
    public String getMessage() {
        return string("body");
    }

    /** logSource. */
    public String getLogSource() {
        return string("logSource");
    }

    /** logType. */
    public String getLogType() {
        return string("logType");
    }

    /** logVersion. */
    public String getLogVersion() {
        return string("logVersion");
    }

    /** projectName. */
    public String getProjectName() {
        return string("projectName");
    }

    /** projectVersion. */
    public String getProjectVersion() {
        return string("projectVersion");
    }

    /** transactionID. */
    public String getTransactionId() {
        return string("transactionID");
    }

    /** Sets logLevel. */
    public void setLogLevel(LogLevel level) {
        // Stores the enum's name rather than the enum, so the map holds plain text and getLogLevel
        // hands that text to LogLevel.parse.
        put("logLevel", level != null ? level.name() : null);
    }

    /** Sets the message ("body"). */
    public void setMessage(String message) {
        put("body", message);
    }

    /** Sets logType. */
    public void setLogType(String logType) {
        put("logType", logType);
    }
}
