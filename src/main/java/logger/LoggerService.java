/*
 * Wraps one project's LoggerClient and, when crash reporting is on, a session, a CrashUploader and
 * crash monitors. Entries go to the client through send. The client's results return through
 * LoggerEventListener, which sends crash-type entries to the uploader and all other entries to the
 * optional LoggerListener2. Handled exceptions become HandledCrashLog entries carrying a Base64
 * dump. The session saves its id by sending a SessionCookie through the same client.
 */
package logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ConsoleLogger;
import app.core.ServiceZone;
import com.cynovio.android.crash.ndk.NdkCrashMonitor;
import crashlog.CrashLog;
import crashlog.CrashMonitor;
import crashlog.CrashReporter;
import crashlog.CrashSender;
import crashlog.CrashUploader;
import crashlog.DefaultDumpGenerator;
import crashlog.DeviceStateCollector;
import crashlog.DumpGenerator;
import crashlog.HandledCrashLog;
import crashlog.UserFieldsProvider;
import features.FeatureRegistry;
import filter.LogFilter;
import output.ConsoleLogOutput;
import session.BaseSession;
import session.SessionCookie;

import java.util.Map;

class LoggerService {

    private LoggerListener2 listener;
    private final LoggerClient modules;
    private final DefaultDumpGenerator encoder;
    private BaseSession session;
    private CrashUploader reporter;
    private CrashMonitor[] plugins;

    /**
     * With crashEnabled false, session, reporter and plugins stay null, and setCrashListener,
     * logError and forwardToSink tolerate that.
     */
    LoggerService(Context context, String project, ServiceZone zone, boolean crashEnabled) {
        modules = createClient(context, project, zone);
        modules.setListener(new LoggerEventListener());
        encoder = new DefaultDumpGenerator(new DeviceStateCollector(context));

        if (crashEnabled) {
            session = new SessionReporter();
            // SessionReporter.saveSessionId sends through modules, which the first line of the
            // constructor has already assigned.
            session.startSession();
            reporter = new CrashUploader(modules, session);
            plugins = createModules(context.getApplicationContext(), encoder, reporter);

            // Each monitor is installed once, here; nothing in this class uninstalls it.
            for (CrashMonitor module : plugins) {
                module.install();
            }
        }
    }

    /**
     * Reuses the client already registered for the key instead of creating a second one, so a new
     * client's ConsoleLogOutput and zone apply only on first creation.
     */
    private static LoggerClient createClient(Context context, String projectKey, ServiceZone zone) {
        if (LoggerFactory.getInstance().isRegistered(projectKey)) {
            return LoggerFactory.getInstance().get(projectKey);
        } else {
            return LoggerFactory.getInstance().create(
                    context,
                    new LoggerConfig.Builder()
                            .setProjectKey(projectKey)
                            .setOutput(new ConsoleLogOutput())
                            .setZone(zone)
                            .build());
        }
    }

    private static CrashMonitor[] createModules(Context context, DumpGenerator formatter, CrashSender next) {
        // The flag stays false when the manifest has no meta-data, lacks the key, or the package
        // lookup fails.
        boolean ndkEnabled = false;

        try {
            ApplicationInfo applicationInfo = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            Bundle metaData = applicationInfo.metaData;

            if (metaData != null) {
                ndkEnabled = metaData.getBoolean("cynovio_crash_reporter_ndk_enabled", false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ConsoleLogger.debug("CynoVioLoggerService", "Unable to get PackageManager while determining if Crash reporter NDK should be initialized.");
        }

        // The exception monitor is always created, so the array holds one monitor, or two when NDK
        // is enabled and its creation succeeds.
        CrashReporter exceptionModule = CrashReporter.create(formatter, next);
        if (ndkEnabled) {
            // The feature is registered before the NDK monitor is created, so it is recorded even
            // if creation then throws.
            FeatureRegistry.register(context, "crash-reporter-ndk");
            try {
                CrashMonitor ndkModule = NdkCrashMonitor.create(context, next);

                return new CrashMonitor[]{exceptionModule, ndkModule};
            } catch (Throwable e) {
                ConsoleLogger.error("CynoVioLoggerService", "Failed to initialize NDK crash reporting.");
            }
        }
        return new CrashMonitor[]{exceptionModule};
    }

    void send(LogEntry logEntry) {
        modules.sendLog(logEntry);
    }

    void setListener(LoggerListener2 listener) {
        this.listener = listener;
    }

    void setCrashListener(UserFieldsProvider provider) {
        // Does nothing when crash reporting is off, because no uploader exists.
        if (null != reporter) {
            reporter.setUserFieldsProvider(provider);
        }
    }

    void setAttribute(String key, Object value) {
        modules.setUserField(key, value);
    }

    void logError(@Nullable String transactionId, Throwable throwable, @Nullable Map<String, Object> userFields) {
        // A session id is attached only when a session exists and reports it was created;
        // otherwise the log carries null.
        final String sessionId = (null != session && session.isCreated()) ? session.getSessionId() : null;
        final byte[] data = encoder.generateDump(throwable);
        sendReport(
                new HandledCrashLog.HandledCrashLogBuilder()
                        .setMessage(String.valueOf(throwable))
                        .setTransactionId(transactionId)
                        .setDumpData(Base64.encodeToString(data, Base64.NO_WRAP))
                        .setSessionId(sessionId)
                        .setUserFields(userFields)
                        .build());
    }

    void sendReport(CrashLog logEntry) {
        send(logEntry);
    }

    private class LoggerEventListener implements LoggerClient.Listener {
        /**
         * The comparison ignores case, so both "crash" and "CRASH" count.
         */
        private boolean isCrashEntry(@NonNull LogEntry entry) {
            String type = entry.getType();
            return "CRASH".equalsIgnoreCase(type) || "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(type);
        }

        // Crash entries go to the crash reporter instead of the listener.
        private void forwardToSink(@NonNull LogEntry logEntry) {
            // With crash reporting off, crash entries are dropped here and never reach the
            // listener.
            if (null != reporter) {
                reporter.onTransferResult(logEntry);
            }
        }

        /**
         * The four callbacks map onFiltered to onFilter, onSent to onSuccess, onAccepted to onSave
         * and onFailed to onError, each only for non-crash entries and only if a listener is set.
         */
        @Override
        public void onFiltered(@NonNull LoggerClient logger, @NonNull LogEntry entry, @Nullable LogFilter appliedFilter) {
            if (isCrashEntry(entry)) {
                forwardToSink(entry);
            } else if (null != LoggerService.this.listener) {
                LoggerService.this.listener.onFilter(entry, appliedFilter);
            }
        }

        @Override
        public void onSent(@NonNull LoggerClient logger, @NonNull LogEntry entry) {
            if (isCrashEntry(entry)) {
                forwardToSink(entry);
            } else if (null != LoggerService.this.listener) {
                LoggerService.this.listener.onSuccess(entry);
            }
        }

        @Override
        public void onAccepted(@NonNull LoggerClient logger, @NonNull LogEntry entry) {
            if (isCrashEntry(entry)) {
                forwardToSink(entry);
            } else if (null != LoggerService.this.listener) {
                LoggerService.this.listener.onSave(entry);
            }
        }

        @Override
        public void onFailed(@NonNull LoggerClient logger, @NonNull LogEntry entry, @Nullable Exception e) {
            if (isCrashEntry(entry)) {
                forwardToSink(entry);
            } else if (null != LoggerService.this.listener) {
                LoggerService.this.listener.onError(entry, e);
            }
        }
    }

    private class SessionReporter extends BaseSession {
        @Override
        protected void saveSessionId(String sessionId) {
            // The id is stored as a SessionCookie log entry sent through this service rather than
            // kept locally.
            SessionCookie cookie = new SessionCookie.Builder().setSessionId(sessionId).build();
            LoggerService.this.send(cookie);
        }
    }
}
