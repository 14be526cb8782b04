package logger;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.api.LoggingException;
import com.cynovio.android.logger.api.LogApiClient;
import com.cynovio.android.logger.api.LogRequest;
import com.cynovio.android.logger.api.LogResponse;
import com.cynovio.android.logger.api.LogResult;
import com.cynovio.android.logger.storage.LogStorageException;
import com.cynovio.android.logger.storage.LogStorageManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import network.NetworkMonitor;
import network.NetworkStateListener;

/**
 * Class to send logs to server and handle actions in response to various situations.
 *
 */
class LogUploader {
    private final Context context;
    /**
     * Holds at most 2048 batches. enqueue uses put and blocks when full; triggerSend and
     * enqueueStored use offer and give up instead.
     */
    private final BlockingQueue<LogBatch> pending;
    private final String storageKey;
    private final URL endpoint;

    private SendWorker worker;
    private SendListener listener;


    private NetworkStateListener networkListener;


    /**
     * LogUploader class constructor.
     *
     * @param context    the Android {@link Context}
     * @param url        a {@link URL} object
     * @param storageKey a key for storage
     */
    LogUploader(Context context, URL url, String storageKey) {
        // Keeps the application context, since this object and the network listener registered
        // with it live beyond any single screen.
        this.context = context.getApplicationContext();
        this.endpoint = url;
        this.storageKey = storageKey;
        pending = new LinkedBlockingDeque<>(2048);
    }


    /**
     * Start a thread that sends batched logs and waits for the responses.
     * Logs written to storage after a failed send are sent again
     * when the network becomes available.
     */
    void start() {
        startWorker();
        registerNetworkListener();
    }


    /**
     * Set a listener that receives callbacks when the sender state changes.
     *
     * @param listener the listener to be registered
     */
    void setListener(SendListener listener) {
        this.listener = listener;
    }

    /**
     * Enqueue a batch of logs to be sent.
     *
     * @param logs the list of logs.
     *
     * @throws InterruptedException – if interrupted while waiting
     */
    void enqueue(List<LogData> logs) throws InterruptedException {
        pending.put(new LogBatch(logs));
    }

    /**
     * Trigger send when network state changed.
     */
    void triggerSend() {
        // The empty LogBatch only wakes the worker: nothing is sent for it, and that pass calls
        // enqueueStored to queue logs loaded from storage. Skipped while anything is pending, so
        // repeated network changes do not pile up wake-ups.
        if (!pending.isEmpty()) {
            return;
        }
        pending.offer(new LogBatch());
    }

    /**
     * Start a sender thread.
     * If already started, do not launch duplicates.
     */
    private void startWorker() {
        synchronized (this) {
            if (worker == null) {
                worker = new SendWorker();
                worker.start();
            }
        }
    }


    /**
     * Load and send logs saved in storage
     * when it is determined that the network status has changed and can be sent.
     *
     */
    private void registerNetworkListener() {
        synchronized (this) {
            networkListener = new NetworkStateListener() {
                @Override
                public void onNetworkChanged(NetworkInfo networkInfo) {
                    boolean connected = false;
                    // Only a connected network triggers a send; null info or a disconnect does
                    // nothing.
                    if (networkInfo != null && networkInfo.isConnected()) {
                        connected = true;
                    }
                    if (connected) {
                        triggerSend();
                    }
                }
            };
            NetworkMonitor.register(context, networkListener);
        }
    }


    /**
     * Save logs to storage and notify the listener of the result.
     *
     * @param logs the logs to be saved.
     *
     * @throws InterruptedException – if interrupted while waiting
     */
    private void saveLogs(LogBatch logs) throws InterruptedException {
        // Empty input writes nothing and fires no callback.
        if (logs.isEmpty()) {
            return;
        }

        try {
            LogStorageManager storageManager = LogStorageManager.getInstance();
            storageManager.save(context, storageKey, logs);
            // Reports the write to storage (listener onSent), not delivery to the server.
            notifySent(logs);

        } catch (LogStorageException e) {
            notifyFailed(logs, e);
        }
    }


    /**
     * Send batched log data to log server
     *
     * @param logs the logs to be send.
     * @return the server response
     * @throws LoggingException – if there is an error during data transmission
     * @throws InterruptedException – if interrupted while waiting
     */
    private LogResponse sendLogs(LogBatch logs) throws LoggingException, InterruptedException {
        logs.setSendTime(System.currentTimeMillis());

        LogRequest request = LogRequest.newBuilder(endpoint)
                .setBatch(logs)
                .build();

        return LogApiClient.getInstance().send(request);
    }



    /**
     * Load logs stored in storage.
     *
     * @return the logs loaded from storage, or {@code null}
     * @throws InterruptedException – if interrupted while waiting
     */
    private LogBatch loadStoredLogs() throws InterruptedException {
        // Stays null when reading storage throws; the error is only printed.
        LogBatch batch = null;

        try {
            LogStorageManager storageManager = LogStorageManager.getInstance();
            batch = storageManager.load(context, storageKey);

        } catch (LogStorageException e) {
            e.printStackTrace();
        }

        return batch;
    }


    /**
     * Remove the given logs from storage.
     *
     * @param logs the logs to be removed.
     * @throws InterruptedException – if interrupted while waiting
     */
    private void cleanup(LogBatch logs) throws InterruptedException {

        try {
            LogStorageManager storageManager = LogStorageManager.getInstance();
            storageManager.delete(context, storageKey, logs);

        } catch (LogStorageException e) {
            e.printStackTrace();
        }
    }


    /**
     * Add a stored log to the pending list again if the stored log exists.
     */
    private void enqueueStored() throws InterruptedException {
        LogBatch batch = loadStoredLogs();

        if (batch != null) {
            // offer instead of put: this runs on the worker, the only consumer of pending, so a
            // blocking put on a full queue would never return.
            pending.offer(batch);
        }
    }


    /**
     * Drain the pending batches and save them to storage.
     *
     * @throws InterruptedException – if interrupted while waiting
     */
    private void savePending() throws InterruptedException {
        // Moves every queued batch to storage in the same pass, so none of them is attempted again
        // until stored logs are reloaded.
        while (!pending.isEmpty()) {
            LogBatch batch = pending.poll();
            if (batch != null) {
                saveLogs(batch);
            }
        }
    }


    /**
     * Dispatch the notification that the log was written to storage to the listener.
     *
     * @param logs the logs to be notified.
     */
    private void notifySent(List<LogData> logs) {
        SendListener listener = this.listener;
        if (listener != null) {
            listener.onSent(logs);
        }
    }


    /**
     * Dispatch the notification that the log was accepted by the server to the listener.
     *
     * @param logs the logs to be notified.
     */
    private void notifySaved(List<LogData> logs) {
        SendListener listener = this.listener;
        if (listener != null) {
            listener.onSaved(logs);
        }
    }


    /**
     * Dispatch the notification that the log was failed to the listener.
     *
     * @param logs     the logs to be notified.
     * @param exception the {@link Exception} object that caused the failure
     *                  or {@code null}.
     */
    private void notifyFailed(List<LogData> logs, Exception exception) {
        SendListener listener = this.listener;
        if (listener != null) {
            listener.onFailed(logs, exception);
        }
    }


    /**
     * Callback to receive sender state changes.
     */
    interface SendListener {

        /**
         * Called when log data was written to storage.
         *
         * @param logs the log data that was stored.
         */
        void onSent(List<LogData> logs);

        /**
         * Called when log data was accepted by the server.
         *
         * @param logs  the log data that was accepted.
         */
        void onSaved(List<LogData> logs);

        /**
         * Called when storing or sending failed.
         *
         * @param logs      the log data that failed.
         * @param exception the {@link Exception} that caused the failure
         */
        void onFailed(List<LogData> logs, Exception exception);
    }


    /**
     * Worker class for executing REST log API.
     */
    private class SendWorker extends Thread {
        private final Object monitor = new Object();

        @Override
        public void run() {
            LogResponse response;

            while (true) {
                try {
                    boolean resend = false;
                    boolean separate = false;
                    LoggingException ex = null;
                    response = null;

                    // Blocks until enqueue, triggerSend or enqueueStored supplies a batch.
                    LogBatch logs = pending.take();
                    try {
                        // An empty batch makes no request; response and ex stay null and the pass
                        // falls through to enqueueStored.
                        if (!logs.isEmpty()) {
                            response = sendLogs(logs);
                        }

                    } catch (LoggingException e) {
                        ex = e;

                        // Codes 1 to 3, and 4 without crash logs, keep the batch in storage for a later retry.
                        // Code 4 with crash logs keeps the other logs and reports the crash logs as failed.
                        switch (ex.getDetail().getCategory()) {
                            case 1:
                            case 2:
                            case 3:
                                ex = null;
                                resend = true;
                                break;

                            case 4:
                                if (!containsCrash(logs)) {
                                    ex = null;
                                    resend = true;
                                } else {
                                    separate = true;
                                }
                                break;

                            default:
                                break;
                        }
                    }

                    // Retry path: this batch and everything pending go to storage, and the worker
                    // goes back to take without reloading storage, so these logs are sent again
                    // only after a later pass calls enqueueStored, for example after a network
                    // change triggers a send.
                    if (resend) {
                        saveLogs(logs);
                        savePending();

                    } else {
                        // Stored copies of these logs are removed before the result is handled,
                        // whatever the outcome of the send.
                        cleanup(logs);

                        // Here ex is still set; only the crash logs are reported failed with it,
                        // and the remaining logs are stored for retry.
                        if (separate) {
                            LogBatch normal = new LogBatch();
                            LogBatch crashes = new LogBatch();

                            for (LogData entry : logs) {
                                if (isCrashLog(entry)) {
                                    crashes.add(entry);

                                } else {
                                    normal.add(entry);
                                }
                            }

                            saveLogs(normal);
                            savePending();

                            if (!crashes.isEmpty()) {
                                notifyFailed(crashes, ex);
                            }

                        } else {
                            if (response != null) {
                                handleResponse(response, logs);
                            }

                            if (ex != null) {
                                notifyFailed(logs, ex);
                            }

                            // After a completed pass, one batch is reloaded from storage so
                            // earlier stored logs are retried; the wait then adds a pause of up to
                            // 10 ms, since nothing notifies monitor.
                            enqueueStored();

                            synchronized (monitor) {
                                monitor.wait(10L);
                            }
                        }
                    }

                } catch (InterruptedException ignore) {
                    // An interrupt ends the worker; batches still pending stay in memory and are
                    // not saved.
                    break;
                }
            }
        }


        /**
         * Examine the server's response and notify the listener of the result of each log.
         *
         * @param success   the server response
         * @param logs      the logs that were sent
         */
        private void handleResponse(LogResponse success, LogBatch logs) {
            if (success.isSuccessful()) {
                // If two logs share the same v() value, only the last one stays in the map; the
                // other gets no callback.
                Map<String, LogData> logMap = new HashMap<>();
                for (LogData entry : logs) {
                    logMap.put(entry.getTransactionId(), entry);
                }

                List<LogResult> results = success.getResults();
                // Without per-log results the method returns with no success or failure callback
                // for this batch.
                if (results == null) {
                    return;
                }

                List<LogData> logList = new ArrayList<>();
                for (LogResult result : results) {
                    String transactionID = result.getString("transactionID");
                    // Results whose "transactionID" is empty or matches no sent log are skipped,
                    // so those logs get no callback.
                    if (TextUtils.isEmpty(transactionID)) {
                        continue;
                    }

                    LogData entry = logMap.get(transactionID);
                    if (entry == null) {
                        continue;
                    }

                    if (result.isSuccessful()) {
                        logList.add(entry);
                        continue;
                    }

                    notifyFailed(Collections.singletonList(entry), new LoggingException(result.getCode(), result.getMessage()));
                }

                // Called even when every result failed or was skipped, then with an empty list.
                notifySaved(logList);

            } else {
                notifyFailed(logs, new LoggingException(success.getCode(), success.getMessage()));
            }
        }

    }

    /**
     * Check crash log.
     *
     * @param log the {@link LogData} to be checked.
     * @return {@code true} if it is crash log, else {@code false}
     */
    private static boolean isCrashLog(LogData log) {
        String logType = log.getLogType();
        Object symbolicated = log.get("SymMethod");
        // Both checks must hold and are case-sensitive: type exactly "CRASH" and "SymMethod" equal
        // to "breakpad". A crash-typed log without that marker is treated as a normal log here.
        return logType != null && symbolicated != null
                && logType.equals("CRASH") && symbolicated.equals("breakpad");
    }


    /**
     * Check whether the batch contains a crash log.
     *
     * @param logs the batch to be checked.
     * @return {@code true} if it contains a crash log, else {@code false}
     */
    private static boolean containsCrash(LogBatch logs) {
        for (LogData entry : logs) {
            if (isCrashLog(entry)) {
                return true;
            }
        }

        return false;
    }
}
