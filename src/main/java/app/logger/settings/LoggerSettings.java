/*
 * Subclasses fetch a settings document in loadSettings and pass it to apply. apply and each getter
 * share the object's lock, so no single value is read half-written. Two getters called one after
 * the other, however, may fall on either side of an apply and return values from different
 * documents.
 */
package app.logger.settings;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.ServiceZone;
import logger.LogConfig;
import logger.LogLevel;

/**
 * A logger's settings: which kinds of log are on, the level, type and duplicate filters, and
 * network insights. Until loaded, every kind of log is on and no filter is.
 */
public abstract class LoggerSettings {

    private boolean normalLogEnabled = true;
    private boolean crashLogEnabled = true;
    private boolean sessionLogEnabled = true;
    private boolean logLevelFilterEnabled;
    private LogLevel filterLogLevel = LogLevel.DEBUG;
    private boolean logTypeFilterEnabled;
    private List<String> filterLogTypes = Collections.emptyList();
    private boolean duplicateLogFilterEnabled;
    /**
     * Before any apply, duplicate filtering uses a window of 2 and the API version is "1".
     */
    private long duplicateLogExpireTime = 2L;
    private boolean networkInsightsEnabled;
    private List<String> networkInsightsUrls = Collections.emptyList();
    private String apiVersion = "1";

    /**
     * Loads the settings of one project; blocking, called off the main thread.
     */
    public abstract void loadSettings(Context context, LogConfig logConfig, ServiceZone serviceZone, String projectName);

    /**
     * Takes the values a settings document gives; a missing value keeps the current one.
     */
    protected synchronized void apply(JSONObject json) {
        // Each opt call uses the current value as its fallback, so a key that is missing or not
        // boolean-like leaves the field unchanged. For example, a document with no crashLog key
        // leaves crash logs on.
        normalLogEnabled = json.optBoolean("normalLog", normalLogEnabled);
        crashLogEnabled = json.optBoolean("crashLog", crashLogEnabled);
        sessionLogEnabled = json.optBoolean("sessionLog", sessionLogEnabled);
        JSONObject levelFilter = json.optJSONObject("logLevelFilter");
        if (levelFilter != null) {
            // When the filter object is present, the whole filter is replaced. A missing enable
            // turns the filter off; it does not keep its previous state.
            logLevelFilterEnabled = levelFilter.optBoolean("enable", false);
            // A missing logLevel is read as an empty string and passed to LogLevel.parse with
            // DEBUG as the fallback, not the previous level.
            filterLogLevel = LogLevel.parse(levelFilter.optString("logLevel"), LogLevel.DEBUG);
        }
        JSONObject typeFilter = json.optJSONObject("logTypeFilter");
        if (typeFilter != null) {
            logTypeFilterEnabled = typeFilter.optBoolean("enable", false);
            // The list is replaced as a whole. A missing logType array gives a new empty list, not
            // the old one.
            filterLogTypes = strings(typeFilter.optJSONArray("logType"));
        }
        JSONObject duplicateFilter = json.optJSONObject("logDuplicateFilter");
        if (duplicateFilter != null) {
            duplicateLogFilterEnabled = duplicateFilter.optBoolean("enable", false);
            // Unlike enable, the expire time keeps its previous value when expiredTime is absent.
            duplicateLogExpireTime = duplicateFilter.optLong("expiredTime", duplicateLogExpireTime);
        }
        JSONObject insights = json.optJSONObject("networkInsights");
        if (insights != null) {
            networkInsightsEnabled = insights.optBoolean("enable", false);
            networkInsightsUrls = strings(insights.optJSONArray("urls"));
        }
        apiVersion = json.optString("apiVersion", apiVersion);
    }

    /**
     * Each element is taken as its string form through optString, so numbers become text. A null
     * array gives a new, empty, mutable list.
     */
    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public synchronized boolean isNormalLogEnabled() {
        return normalLogEnabled;
    }

    public synchronized boolean isCrashLogEnabled() {
        return crashLogEnabled;
    }

    public synchronized boolean isSessionLogEnabled() {
        return sessionLogEnabled;
    }

    public synchronized boolean isLogLevelFilterEnabled() {
        return logLevelFilterEnabled;
    }

    public synchronized LogLevel getFilterLogLevel() {
        return filterLogLevel;
    }

    public synchronized boolean isLogTypeFilterEnabled() {
        return logTypeFilterEnabled;
    }

    /**
     * The stored list itself is returned, not a copy. apply never changes a list once stored; it
     * assigns a new one.
     */
    public synchronized List<String> getFilterLogTypes() {
        return filterLogTypes;
    }

    public synchronized boolean isDuplicateLogFilterEnabled() {
        return duplicateLogFilterEnabled;
    }

    /** In seconds. */
    public synchronized long getDuplicateLogExpireTime() {
        return duplicateLogExpireTime;
    }

    public synchronized boolean isNetworkInsightsEnabled() {
        return networkInsightsEnabled;
    }

    public synchronized List<String> getNetworkInsightsUrls() {
        return networkInsightsUrls;
    }

    public synchronized String getApiVersion() {
        return apiVersion;
    }
}
