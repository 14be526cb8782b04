package logger;

import android.content.Context;

import com.cynovio.android.logger.LogData;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.ServiceZone;
import filter.LogFilter;
import logging.endpoint.LogServerUrls;
import processor.LogProcessor;

/**
 * Class to enqueue logs and send them to server.
 *
 */
public class LogManager {


    /**
     * Single thread, so listener callbacks run one at a time, in the order they were dispatched,
     * and never on the queue or upload worker threads.
     */
    private final ExecutorService executor;

    private final LogConfig config;
    private final String projectName;
    private final String projectVersion;
    private final LogQueue queue;
    private final LogUploader uploader;


    /**
     * Read inside each dispatched task rather than when the task is queued, so a listener set or
     * cleared later also applies to callbacks still waiting on the executor. While it is null,
     * callbacks are dropped.
     */
    private LogListener listener;


    /**
     * Interface definition for callbacks to be invoked when a log status changes.
     */
     interface LogListener {

        /**
         * Called when the log was written to the local storage.
         *
         * @param log the log data that was stored.
         */
        void onAccepted(LogData log);

        /**
         * Called when the log is filtered.
         *
         * @param log    the filtered log.
         * @param filter a {@link LogFilter} object
         */
        void onFiltered(LogData log, LogFilter filter);

        /**
         * Called when the log was accepted by the log server.
         *
         * @param log the log data that was sent.
         */
        void onSent(LogData log);

        /**
         * Called when the log could not be stored or sent.
         *
         * @param log       the log data that failed.
         * @param exception the {@link Exception} object that caused the failure
         *                  or {@code null}.
         */
        void onFailed(LogData log, Exception exception);
    }

    /**
     * Create a {@link LogManager} object for the specified configuration.
     *
     * @param context        the application context
     * @param apiVersion     the API version
     * @param config         the logger configuration
     * @param projectName    the project name
     * @param projectVersion the project version
     */
    public LogManager(Context context, String apiVersion, LogConfig config, String projectName,
            String projectVersion) throws MalformedURLException {
        // Building the URL may throw MalformedURLException; nothing is queued or started before
        // that point.
        this(config, projectName, projectVersion, new LogQueue(),
                new LogUploader(context, LogServerUrls.logUrlFor(apiVersion, config), projectName));
    }

    /**
     * Create a {@link LogManager} object for the specified configuration.
     *
     * @param context        the application context
     * @param apiVersion     the API version
     * @param zone           the service zone
     * @param config         the logger configuration
     * @param projectName    the project name
     * @param projectVersion the project version
     */
    public LogManager(Context context, String apiVersion, ServiceZone zone, LogConfig config, String projectName,
            String projectVersion) throws MalformedURLException {
        this(config, projectName, projectVersion, new LogQueue(),
                new LogUploader(context, LogServerUrls.logUrl(apiVersion, zone, config), projectName));
    }

    /**
     * Create a {@link LogManager} object.
     *
     * @param config         the logger configuration
     * @param projectName    the project name
     * @param projectVersion the project version
     * @param queue          LogQueue
     * @param uploader       LogUploader
     */
    private LogManager(LogConfig config, String projectName, String projectVersion, LogQueue queue,
            LogUploader uploader) {
        this.config = config;
        this.projectName = projectName;
        this.projectVersion = projectVersion;
        this.queue = queue;
        // The callbacks are set before start(), so every batch the workers produce already has
        // somewhere to go.
        this.queue.setListener(new QueueCallback());
        // Added here, before any caller can reach addProcessor, so it always runs first and later
        // processors see its entries already merged into each log.
        this.queue.addProcessor(new MetadataProcessor());
        this.uploader = uploader;
        this.uploader.setListener(new SenderCallback());

        executor = Executors.newSingleThreadExecutor();
    }


    /**
     * Set a listener that receives callbacks when a log status changes.
     *
     * @param listener the listener to be registered
     */
    public void setListener(LogListener listener) {
        this.listener = listener;
    }


    /**
     * Enqueue a log if the log queue still has room.
     *
     * @param log the log to enqueue.
     */
    public void enqueue(LogData log) {
        // A full queue (2048 logs) drops the log: only a console message is written and no
        // listener callback fires for it.
        if (!queue.enqueue(log)) {
            LogHelper.log("CoreLogger", "Receiver queue is full.");
        }
    }


    /**
     * Add a {@link LogProcessor} to add useful information to logs in the specified order.
     *
     * @param processor the processor to add
     */
    public void addProcessor(LogProcessor processor) {
        queue.addProcessor(processor);
    }

    /**
     * Add a {@link LogFilter} to this logger.
     *
     * @param filter the filter to add
     *
     */
    public void addFilter(LogFilter filter) {
        queue.addFilter(filter);
    }

    /**
     * Start worker threads for processing log queue and sending logs to server.
     * Additionally, network state changes will trigger sending of logs stored in the storage.
     */
    public void start() {
        // Logs enqueued before start() wait in the queue, up to its capacity, and are processed
        // once the worker runs.
        queue.start();
        uploader.start();
    }

    /**
     * Callback to receive queue state changes.
     */
    private class QueueCallback implements LogQueue.QueueListener {

        @Override
        public void onBatch(List<LogData> logs) {
            try {
                // Blocks while the uploader already holds 2048 pending batches, which stalls the
                // queue worker; an interrupt during that wait reports the whole batch as failed.
                uploader.enqueue(logs);

            } catch (InterruptedException e1) {
                dispatchFailed(logs, e1);
            }
        }

        @Override
        public void onFiltered(List<LogData> logs, LogFilter filter) {
            dispatchFiltered(logs, filter);
        }
    }

    /**
     * Callback to receive sender state changes.
     */
    private class SenderCallback implements LogUploader.SendListener {

        /**
         * The uploader's onSaved means the server accepted the logs, which is this class's onSent;
         * its onSent means the logs were written to storage, which is onAccepted here.
         */
        @Override
        public void onSaved(List<LogData> logs) {
            dispatchSent(logs);
        }

        @Override
        public void onSent(List<LogData> logs) {
            dispatchAccepted(logs);
        }

        @Override
        public void onFailed(List<LogData> logs, Exception exception) {
            dispatchFailed(logs, exception);
        }
    }


    /**
     * In order to add information from the metadata required for the transmission of log data,
     * including the Transaction ID and the time of writing, this class implements the basic
     * implementation of {@link LogProcessor}.
     */
    private class MetadataProcessor implements LogProcessor {

        @Override
        public Map<String, Object> addMetadata(LogData log) {
            // An entry is added only when the check before it finds null, or 0 for createTime.
            Map<String, Object> metadata = new HashMap<>();

            if (log.getProjectName() == null) {
                metadata.put("projectName", projectName);
            }

            if (log.getProjectVersion() == null) {
                metadata.put("projectVersion", projectVersion);
            }

            if (log.getLogType() == null) {
                metadata.put("logType", "DEFAULT");
            }

            if (log.getLogVersion() == null) {
                metadata.put("logVersion", config.getLogVersion());
            }

            if (log.getLogSource() == null) {
                metadata.put("logSource", "cynovio-sdk");
            }

            if (log.getCreateTime() == 0L) {
                // Stamped when the queue worker processes the log, not when enqueue was called, so
                // it lags by the time the log waited in the queue.
                metadata.put("createTime", System.currentTimeMillis());
            }

            if (log.getTransactionId() == null) {
                // The uploader's handleResponse matches server results to logs by their
                // "transactionID" value.
                metadata.put("transactionID", UUID.randomUUID().toString());
            }

            return metadata;
        }
    }


    /**
     * Dispatch the notification that the log was sent to the listener.
     *
     * @param logs the logs to be notified.
     */
    private void dispatchSent(final List<LogData> logs) {
        // The list is iterated later on the executor, so callers must not change it after
        // dispatching.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onSent(log);
                    }
                }
            }
        });
    }


    /**
     * Dispatch the notification that the log was accepted to the listener.
     *
     * @param logs the logs to be notified.
     */
    private void dispatchAccepted(final List<LogData> logs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onAccepted(log);
                    }
                }
            }
        });
    }


    /**
     * Dispatch the notification that the log was filtered to the listener.
     *
     * @param logs     the logs to be notified.
     * @param filter the {@link LogFilter} object that filtered the log.
     */
    private void dispatchFiltered(final List<LogData> logs, final LogFilter filter) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onFiltered(log, filter);
                    }
                }
            }
        });
    }


    /**
     * Dispatch the notification that the log was failed to the listener.
     *
     * @param logs     the logs to be notified.
     * @param exception the {@link Exception} object that caused the failure
     *                  or {@code null}.
     */
    private void dispatchFailed(final List<LogData> logs, final Exception exception) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onFailed(log, exception);
                    }
                }
            }
        });
    }
}
