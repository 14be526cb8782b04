/*
 * Turns app logging calls into queued LogData records and sends them through a LogManager, which
 * processes, filters, batches, stores and uploads them. Each log call builds a LogEntry, merges
 * the persistent user fields with the per-call ones, cleans the field keys and enqueues the
 * record. DeviceInfoProcessor stamps device details on every record, and ListenerAdapter turns
 * LogManager status callbacks back into LogEntry objects for the registered listener. start() must
 * run after construction: it loads settings on a background thread, adds the filters, starts the
 * manager and can start network-insight probes, whose results are enqueued directly.
 */
package logger;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.logger.LogData;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.core.DeviceInfo;
import app.core.SdkInfo;
import app.core.ServiceZone;
import app.logger.settings.LoggerSettings;
import application.AppInfo;
import filter.CrashLogFilter;
import filter.DuplicateLogFilter;
import filter.LogFilter;
import filter.LogLevelFilter;
import filter.LogTypeFilter;
import filter.NormalLogFilter;
import filter.SessionLogFilter;
import insights.NetworkInsights;
import network.NetworkMonitor;
import output.ConsoleLogOutput;
import platform.PlatformInfo;
import processor.LogProcessor;
import telephony.SimInfo;
import util.LocaleUtils;
import util.StringUtils;

/**
 * Default implementation of {@link LoggerClient}.
 *
 */
class DefaultLogger implements LoggerClient {

    /**
     * Shared by the LogManager and by settings loading in start(), so both work from the same
     * configuration.
     */
    private final static LogConfig DEFAULT_CONFIG = LogConfig.DEFAULT;

    private final LogManager logManager;
    /**
     * Read at each callback, so notifications go to whichever listener is current and are dropped
     * while it is null.
     */
    private LoggerClient.Listener listener;

    private final Context context;
    private final String projectName;
    private final ServiceZone appInfo;
    private final LoggerSettings settings;
    /**
     * Fields added to every later log by sendLog; a per-call field with the same key overrides the
     * value here.
     */
    private final Map<String, Object> userFields;
    /**
     * Stays null until start()'s thread finds network insights enabled in the loaded settings.
     */
    private NetworkInsights networkInsights;


    /**
     * DefaultLogger class constructor.
     */
    DefaultLogger(Context context, LoggerConfig config) throws MalformedURLException {

        String apiVersion = config.getApiVersion();

        ServiceZone appInfo = config.getServiceZone();

        String projectName = config.getProjectName();
        String projectVersion = AppInfo.getAppVersion(context);

        // An empty or missing app version is sent as "0.0.0", so projectVersion is never empty.
        if (StringUtils.isEmpty(projectVersion)) {
            projectVersion = "0.0.0";
        }

        this.context = context;
        this.projectName = projectName;
        this.appInfo = appInfo;

        // LogManager gets DEFAULT_CONFIG; the passed config supplies only the API version, zone,
        // project name and settings.
        // The manifest meta-data "cynovio_logger_collector_url" (a base URL) points the logger at
        // another collector, such as a local one; without it the zone's collector host is used.
        String collectorUrl = ConsoleLogOutput.metaData(context, "cynovio_logger_collector_url");
        logManager = collectorUrl != null
                ? new LogManager(context, collectorUrl, DEFAULT_CONFIG, projectName, projectVersion)
                : new LogManager(context, apiVersion, this.appInfo, DEFAULT_CONFIG, projectName, projectVersion);
        // Status callbacks arrive on LogManager's single executor thread, not on the thread that
        // logged.
        logManager.setListener(new ListenerAdapter());
        // Runs after LogManager's own metadata processor, which LogQueue adds first, so device
        // fields come second in each record.
        logManager.addProcessor(new DeviceInfoProcessor());

        settings = config.getSettings();

        userFields = new HashMap<>();
    }

    /**
     * Create event from specified params and send it.
     *
     * @param logType a string that represents a log type
     * @param level the log level
     * @param eventName a string that represents a log name
     * @param fields a map that contains data's key and value
     */
    private void sendEvent(String logType, LogLevel level, String eventName, Map<String, Object> fields) {
        // Each level-specific log method funnels through here, so all of them share the user-field
        // merge and key cleanup in sendLog.
        LogEntry event = LogEntry.builder()
                .category(logType)
                .level(level)
                .name(eventName)
                .userFields(fields)
                .build();
        sendLog(event);
    }

    /**
     * Convert {@link LogData} object to {@link LogEntry}
     *
     * @param log a {@link LogData} object to process
     *
     * @return {@link LogEntry}
     */
    private static LogEntry toEvent(LogData log) {
        Map<String, Object> logFields = new HashMap<>(log);
        Map<String, Object> fields = null;
        // The record stores user fields under "_userFields" as sendLog built them; they are
        // removed from the copy and passed back as the entry's user fields.
        if (logFields.containsKey("_userFields")) {
            Object userFields = logFields.remove("_userFields");
            // If the value is not a Map, fields stays null and the entry carries no user fields.
            if (userFields instanceof Map) {
                fields = new HashMap<>((Map<String, Object>) userFields);
            }
        }

        return LogEntry.builder()
                .category(log.getLogType())
                .level(log.getLogLevel())
                .name(log.getMessage())
                .transactionId(log.getTransactionId())
                .userFields(fields)
                .build();
    }

    /**
     * append info for common information for events
     */
    private class DeviceInfoProcessor implements LogProcessor {

        @Override
        public Map<String, Object> addMetadata(LogData log) {
            // Built from the platform name and version joined by one space.
            String platform = PlatformInfo.getPlatformName() + " " + PlatformInfo.getPlatformVersion();
            String logType = log.getLogType();
            Map<String, Object> deviceInfo = new HashMap<>();

            deviceInfo.put("DeviceID", DeviceInfo.getInstance().getDeviceId(context));
            deviceInfo.put("Platform", platform);
            deviceInfo.put("launchedID", DeviceInfo.getInstance().getLaunchId());
            deviceInfo.put("SdkVersion", SdkInfo.getVersion());

            // The carrier, country, network and model fields are added only for these six log
            // types, compared without case; other types get just the four base fields.
            if ("SESSION".equalsIgnoreCase(logType)
                    || "NETWORKINSIGHTS".equalsIgnoreCase(logType)
                    || "CRASH".equalsIgnoreCase(logType)
                    || "HANDLED".equalsIgnoreCase(logType)
                    || "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(logType)
                    || "CRASH_FROM_UNITY".equalsIgnoreCase(logType)) {

                String carrier = SimInfo.getCarrier(context);
                String countryCode = SimInfo.getCountryCode(context);
                int type = NetworkMonitor.getNetworkType(context);
                String networkType = null;


                // Falls back to the device locale when the SIM gives no country.
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = LocaleUtils.getCountryCode();
                }

                // Only 1 (Wi-Fi) and 0 (Cellular) get a name; any other value leaves networkType
                // null, which becomes "unknown" below.
                switch (type) {
                    case 1:
                        networkType = "Wi-Fi";
                        break;
                    case 0:
                        networkType = "Cellular";
                        break;
                    default:
                        break;
                }

                deviceInfo.put("DeviceModel", PlatformInfo.getDeviceModel());
                deviceInfo.put("Carrier", TextUtils.isEmpty(carrier) ? "unknown" : carrier);
                // The country code is upper-cased, so a locale value of "us" is sent as "US".
                deviceInfo.put("CountryCode", TextUtils.isEmpty(countryCode) ? "unknown" : countryCode.toUpperCase());
                deviceInfo.put("NetworkType", TextUtils.isEmpty(networkType) ? "unknown" : networkType);
            }

            return deviceInfo;
        }
    }


    /**
     * Forwards log status changes from {@link LogManager} to the registered listener
     * as log entries.
     */
    private class ListenerAdapter implements LogManager.LogListener {

        @Override
        public void onAccepted(LogData log) {
            // onAccepted fires after the records were written to local storage by the uploader.
            if (listener != null) {
                listener.onAccepted(DefaultLogger.this, toEvent(log));
            }
        }

        @Override
        public void onFiltered(LogData log, LogFilter filter) {
            if (listener != null) {
                listener.onFiltered(DefaultLogger.this, toEvent(log), filter);
            }
        }

        @Override
        public void onSent(LogData log) {
            // onSent fires only for records that the server response lists as successful, matched
            // by transaction ID.
            if (listener != null) {
                listener.onSent(DefaultLogger.this, toEvent(log));
            }
        }

        @Override
        public void onFailed(LogData log, Exception exception) {
            // Reached when storage fails, the server rejects a record or batch, or handing a batch
            // to the uploader is interrupted.
            if (listener != null) {
                listener.onFailed(DefaultLogger.this, toEvent(log), exception);
            }
        }
    }

    @Override
    public void setUserField(String fieldName, Object value) {
        // A null name is ignored; a null value is still stored and sent.
        if (fieldName != null) {
            userFields.put(fieldName, value);
        }
    }

    @Override
    public void sendLog(LogEntry logEntry) {
        // A null entry is dropped without any callback.
        if (logEntry == null) {
            return;
        }
        LogData log = new LogData(logEntry.getData());
        // The user ID is added only when one is set.
        String userId = DeviceInfo.getInstance().getUserId();
        if (userId != null) {
            log.put("UserID", userId);
        }

        // Starts from the persistent fields and then applies the entry's own, so for a shared key
        // the entry's value wins.
        Map<String, Object> userEventFields = new HashMap<>(userFields);
        if (logEntry.getUserFields() != null) {
            userEventFields.putAll(logEntry.getUserFields());
        }

        Map<String, Object> logUserFields = new HashMap<>();
        String logType = log.getLogType();
        for (String key : userEventFields.keySet()) {
            // Each key is trimmed, inner spaces become underscores, and reserved names for this
            // log type get a "reserved_" prefix; for example " my key" becomes "my_key".
            logUserFields.put(ReservedFieldChecker.sanitizeFieldName(key, logType), userEventFields.get(key));
        }
        log.put("_userFields", logUserFields);

        // The queue holds up to 2048 records; when it is full the record is dropped with only a
        // console message.
        logManager.enqueue(log);
    }

    @Override
    public void setListener(LoggerClient.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void logNetwork(String type, String name, Map<String, Object> fields) {
        sendEvent(type, LogLevel.NETWORK, name, fields);
    }

    @Override
    public void logEvent(String type, String name, Map<String, Object> fields) {
        sendEvent(type, LogLevel.EVENT, name, fields);
    }
    @Override
    public void logError(String type, String name, Map<String, Object> fields) {
        sendEvent(type, LogLevel.ERROR, name, fields);
    }

    @Override
    public void logCustom(String type, String name, Map<String, Object> fields) {
        sendEvent(type, LogLevel.CUSTOM, name, fields);
    }

    @Override
    public void logCrash(String type, String name, Map<String, Object> fields) {
        sendEvent(type, LogLevel.CRASH, name, fields);
    }

    /**
     * Load the logger settings, register the filters and start the log manager
     * in a background thread.
     */
    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Settings must load before the filters below, which all read from them.
                settings.loadSettings(context, DEFAULT_CONFIG, appInfo, projectName);

                // These three get the negated flag, so each filter is on exactly when that kind of
                // log is turned off in settings.
                NormalLogFilter normalLogFilter = new NormalLogFilter(!settings.isNormalLogEnabled());
                CrashLogFilter crashLogFilter = new CrashLogFilter(!settings.isCrashLogEnabled());
                SessionLogFilter sessionLogFilter = new SessionLogFilter(!settings.isSessionLogEnabled());
                LogLevelFilter logLevelFilter = new LogLevelFilter(settings.isLogLevelFilterEnabled());
                LogTypeFilter logTypeFilter = new LogTypeFilter(settings.isLogTypeFilterEnabled());
                DuplicateLogFilter duplicateLogFilter = new DuplicateLogFilter(settings.isDuplicateLogFilterEnabled());

                logLevelFilter.setFilterLevel(settings.getFilterLogLevel());
                logTypeFilter.setFilterTypes(settings.getFilterLogTypes());
                // The setting is in seconds; 60 becomes 60000 ms.
                duplicateLogFilter.setExpireTimeMillis(TimeUnit.SECONDS.toMillis(settings.getDuplicateLogExpireTime()));

                // LogQueue applies filters in this order, and a record removed by an earlier
                // filter is reported with that filter and never reaches the later ones.
                logManager.addFilter(normalLogFilter);
                logManager.addFilter(crashLogFilter);
                logManager.addFilter(sessionLogFilter);
                logManager.addFilter(logLevelFilter);
                logManager.addFilter(logTypeFilter);
                logManager.addFilter(duplicateLogFilter);
                // Filters are added before the worker threads start, so the first batch already
                // passes through them.
                logManager.start();

                // Probes start only after the manager runs, so their results have a live queue to
                // go to.
                if (settings.isNetworkInsightsEnabled()) {
                    networkInsights = new NetworkInsights(context, networkListener);
                    List<String> urls = settings.getNetworkInsightsUrls();
                    networkInsights.setUrls(urls);
                }
            }
        }).start();
    }

    /**
     * Callback to receive network insights monitoring result.
     */
    private NetworkInsights.Listener networkListener = new NetworkInsights.Listener() {
        @Override
        public void onResult(NetworkInsights.Result result) {
            // A status of -1 is dropped and never logged.
            if (result.getStatus() != -1) {
                LogData log = new LogData();
                String url = result.getUrl();
                int status = result.getStatus();
                long latency = result.getLatency();

                log.setLogType("NETWORKINSIGHTS");
                log.setLogLevel(LogLevel.NETWORK_INSIGHTS);

                // For status 200 and latency 35, the message reads "NETWORKINSIGHTS [<url>, 200,
                // 35ms]".
                String message = "NETWORKINSIGHTS [" + url + ", " + status + ", " + latency + "ms]";

                log.setMessage(message);
                log.put("NIVersion", settings.getApiVersion());
                log.put("Url", result.getUrl());
                log.put("Latency", Long.valueOf(result.getLatency()));
                log.put("Status", Integer.valueOf(result.getStatus()));
                log.put("StatusMessage", result.getMessage());

                String userId = DeviceInfo.getInstance().getUserId();
                if (userId != null) {
                    log.put("UserID", userId);
                }

                // Enqueued directly rather than through sendLog, so these records get no user
                // fields or key cleanup, while DeviceInfoProcessor still adds the extra device
                // fields for this log type.
                logManager.enqueue(log);
            }
        }
    };

}
