package com.cynovio.android.logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import logger.LogLevel;

/**
 * One log as it travels through the queue, storage and the collector: a map of the collector's
 * field names to values. Serializable, so batches can be written to log files. The short
 * accessor names are the ones the pipeline calls.
 */
public class LogData extends HashMap<String, Object> implements Serializable {
    private static final long serialVersionUID = 7182399402345184201L;

    public LogData() {
        super();
    }

    public LogData(Map<String, Object> map) {
        super(map);
    }

    private String string(String key) {
        Object value = get(key);
        // Any non-null value reads as its string form, so a number stored under a text key still
        // reads; a missing key gives null, not the text "null".
        return value != null ? String.valueOf(value) : null;
    }

    /** createTime, or 0 when it is not set yet. */
    public long a() {
        Object value = get("createTime");
        // Any Number type is accepted and truncated to long; a missing or non-numeric value reads
        // as 0.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    /** logLevel. */
    public LogLevel f() {
        return LogLevel.parse(string("logLevel"));
    }

    /** The message ("body"). */
    public String i() {
        return string("body");
    }

    /** logSource. */
    public String o() {
        return string("logSource");
    }

    /** logType. */
    public String q() {
        return string("logType");
    }

    /** logVersion. */
    public String s() {
        return string("logVersion");
    }

    /** projectName. */
    public String t() {
        return string("projectName");
    }

    /** projectVersion. */
    public String u() {
        return string("projectVersion");
    }

    /** transactionID. */
    public String v() {
        return string("transactionID");
    }

    /** Sets logLevel. */
    public void d(LogLevel level) {
        // Stored as the enum's name, the form f() parses back. A null level stores a null value,
        // and the key stays in the map.
        put("logLevel", level != null ? level.name() : null);
    }

    /** Sets the message ("body"). */
    public void e(String message) {
        put("body", message);
    }

    /** Sets logType. */
    public void j(String logType) {
        put("logType", logType);
    }
}
