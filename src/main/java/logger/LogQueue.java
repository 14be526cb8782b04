package logger;

import com.cynovio.android.logger.LogData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import filter.LogFilter;
import processor.LogProcessor;

/**
 * Class to manage log data queues and launch threads to send logs.
 *
 */
class LogQueue {

    /**
     * Bounded to 2048 logs; enqueue uses offer, so callers never block and a full queue rejects
     * the log.
     */
    private final BlockingQueue<LogData> queue;
    /**
     * Copy-on-write so filters and processors can be added from other threads, such as the
     * settings thread in DefaultLogger, while the worker iterates them.
     */
    private final List<LogFilter> filters = new CopyOnWriteArrayList<>();
    private final List<LogProcessor> processors = new CopyOnWriteArrayList<>();

    private QueueListener listener;
    private QueueWorker worker;


    /**
     * LogQueue class constructor.
     */
    LogQueue() {
        queue = new LinkedBlockingDeque<>(2048);
    }


    /**
     * Start a thread that applies the {@link LogProcessor}s and
     * {@link LogFilter}s to dequeued items.
     */
    void start() {
        startWorker();
    }


    /**
     * Set a listener that receives callbacks when the queue state changes.
     *
     * @param listener the listener to be registered
     */
    void setListener(QueueListener listener) {
        this.listener = listener;
    }


    /**
     * Add a {@link LogFilter} to this logger.
     *
     * @param filter the filter to add
     */
    void addFilter(LogFilter filter) {
        filters.add(filter);
    }


    /**
     * Add a {@link LogProcessor} to add useful information to logs in the specified order.
     *
     * @param processor the processor to add
     */
    void addProcessor(LogProcessor processor) {
        processors.add(processor);
    }


    /**
     * Enqueue an item when it is determined that the log can be added to log queue.
     * If queue is full, the enqueue operation will failed.
     *
     * @param log the item to be enqueued
     * @return {@code true} if the item was added to this queue, else {@code false}
     */
    boolean enqueue(LogData log) {
        return queue.offer(log);
    }


    /**
     * Start a thread specific worker. If already started, do not launch duplicates.
     */
    private void startWorker() {
        // Repeated start() calls create only one worker thread.
        synchronized (this) {
            if (worker == null) {
                worker = new QueueWorker();
                worker.start();
            }
        }
    }


    /**
     * Worker class for dequeue queued items.
     */
    private class QueueWorker extends Thread {

        @Override
        public void run() {
            // The loop ends only once the thread is interrupted and the queue is empty.
            while (!Thread.currentThread().isInterrupted() || !queue.isEmpty()) {
                try {
                    List<LogData> logs = takeBatch();

                    // Processors form the outer loop, so every log in the batch gets one
                    // processor's entries before the next runs; results are merged with putAll, so
                    // a later processor's key replaces an earlier one's.
                    for (LogProcessor processor : processors) {
                        for (LogData log : logs) {
                            log.putAll(processor.addMetadata(new LogData(log)));
                        }
                    }

                    List<LogData> accepted = new ArrayList<>(logs);

                    // Each enabled filter sees only logs the earlier filters let through, so a log
                    // is reported filtered once, by the first filter whose apply returns 1.
                    for (LogFilter filter : filters) {
                        if (!filter.isEnabled()) {
                            continue;
                        }

                        List<LogData> filtered = new ArrayList<>();

                        for (LogData log : accepted) {
                            if (1 == filter.apply(new LogData(log))) {
                                filtered.add(log);
                            }
                        }

                        if (filtered.size() > 0) {
                            accepted.removeAll(filtered);
                            dispatchFiltered(filtered, filter);
                        }
                    }

                    // Only a non-empty remainder is handed on; a batch filtered away completely
                    // produces no onBatch call.
                    if (accepted.size() > 0) {
                        dispatchBatch(accepted);
                    }

                    // A 10 ms pause between batches lets more logs gather for the next takeBatch.
                    Thread.sleep(10L);

                } catch (InterruptedException e) {
                    // Restores the interrupt flag cleared by the exception, so the loop condition
                    // sees it.
                    Thread.currentThread().interrupt();
                }
            }
        }


        /**
         * Dequeue the queued items and format it as a batch.
         *
         * @return a list of log objects.
         * @throws InterruptedException – if interrupted while waiting
         */
        private List<LogData> takeBatch() throws InterruptedException {
            List<LogData> batch = new ArrayList<>();

            // Blocks until at least one log is queued, then takes whatever is already there
            // without waiting; with 5 logs queued the batch holds 5, never 0.
            do {
                batch.add(queue.take());
            } while (!queue.isEmpty());

            return batch;
        }
    }


    /**
     * Dispatch log to be sent to the worker.
     *
     * @param logs the batch to be notified.
     */
    private void dispatchBatch(List<LogData> logs) {
        QueueListener listener = this.listener;
        if (listener != null) {
            listener.onBatch(logs);
        }
    }


    /**
     * Dispatch the notification that log was filtered to the listener.
     *
     * @param logs     the logs to be notified.
     * @param filter the {@link LogFilter} object that filtered the log.
     */
    private void dispatchFiltered(List<LogData> logs, LogFilter filter) {
        QueueListener listener = this.listener;
        if (listener != null) {
            listener.onFiltered(logs, filter);
        }
    }


    /**
     * Interface definition for callbacks to be invoked when the queue state changes.
     */
    interface QueueListener {

        /**
         * Called when the queue is ready to send logs.
         *
         * @param logs the log items to be send.
         */
        void onBatch(List<LogData> logs);

        /**
         * Called when the item is filtered.
         *
         * @param logs    the filtered log items.
         * @param filter the {@link LogFilter} object that has filtered items.
         */
        void onFiltered(List<LogData> logs, LogFilter filter);
    }
}
