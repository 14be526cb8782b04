/*
 * Builds a collector POST from a URL and a LogBatch, then serializes it on demand. toJson walks
 * the batch and converts each log with a recursive helper that turns maps into JSON objects and
 * collections into arrays. The builder refuses to build without a batch, so toJson always has a
 * batch to iterate.
 */
package com.cynovio.android.logger.api;

import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.Collection;
import java.util.Map;

/**
 * One POST of a batch to the log collector. Body: {"sendTime": ms, "logs": [log objects]}.
 */
public class LogRequest {
    private final URL url;
    private final LogBatch batch;

    private LogRequest(Builder builder) {
        this.url = builder.url;
        this.batch = builder.batch;
    }

    public static Builder newBuilder(URL url) {
        return new Builder(url);
    }

    public URL getUrl() {
        return url;
    }

    public String toJson() throws JSONException {
        JSONArray logs = new JSONArray();
        for (LogData log : batch) {
            logs.put(toJson(log));
        }
        // sendTime is read at serialization time, so it carries the batch's latest stamp; a batch
        // that was never stamped sends 0.
        return new JSONObject().put("sendTime", batch.getSendTime()).put("logs", logs).toString();
    }

    /**
     * Recurses through nested maps and collections. Keys become strings through String.valueOf, so
     * a null key becomes "null". A null value becomes JSONObject.NULL, which keeps its key in the
     * output, and other values go through JSONObject.wrap.
     */
    private static Object toJson(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : JSONObject.wrap(value);
    }

    public static class Builder {
        private final URL url;
        private LogBatch batch;

        private Builder(URL url) {
            this.url = url;
        }

        public Builder setBatch(LogBatch batch) {
            this.batch = batch;
            return this;
        }

        public LogRequest build() {
            // Checked here so that toJson never iterates a null batch.
            if (batch == null) {
                throw new IllegalStateException("A log request needs a batch.");
            }
            return new LogRequest(this);
        }
    }
}
