/*
 * Queues push analytics events on disk and sends them in the background one at a time, oldest
 * first. enqueue hands each sendable event to the executor, which appends it to a file-backed
 * ObjectQueue. A SendWorker thread repeatedly peeks at the head, sends it through AnalyticsSender,
 * and removes it when send returns true. The worker runs only while the network is connected: the
 * constructor starts it if already connected, and a network listener starts or stops it on every
 * change. Because the queue lives in the app files directory, unsent events stay in the file for
 * later worker runs.
 */
package push.analytics;

import android.content.Context;
import android.net.NetworkInfo;

import com.pridalio.android.push.analytics.AnalyticsEvent;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import app.concurrent.ExecutorFactory;
import app.network.NetworkListener;
import app.network.NetworkMonitor;
import app.queue.ObjectQueue;
import app.queue.QueueFile;
import push.PushLog;

public class AnalyticsDispatcher {
    private static final String TAG = "nnckd";

    /**
     * Process-wide single instance. getInstance is synchronized so two first calls cannot build
     * two queues over the same file.
     */
    private static AnalyticsDispatcher instance = null;

    private final Executor executor = new ExecutorFactory("push-analytics").create();
    private final ObjectQueue<AnalyticsEvent> queue;
    /**
     * Held around each peek-send-remove step, so a worker still finishing its pass and its
     * replacement never send or remove the same head event twice.
     */
    private final Object sendLock = new Object();

    /**
     * Guarded by this: startWorker replaces it and stopWorker clears it.
     */
    private SendWorker worker;

    public static synchronized AnalyticsDispatcher getInstance(Context context) throws IOException {
        if (instance == null) {
            instance = new AnalyticsDispatcher(context);
        }

        return instance;
    }

    private AnalyticsDispatcher(Context context) throws IOException {
        File file = new File(context.getFilesDir(), "cynovio/push/analytics-queue");
        QueueFile queueFile = new QueueFile(file, 20480, true);
        this.queue = new ObjectQueue<>(queueFile, new EventSerializer());

        // The worker and the listener use only the application context.
        Context appContext = context.getApplicationContext();
        // Send event data if network is connected
        if (NetworkMonitor.isConnected(appContext)) {
            startWorker(appContext);
        }

        // Register network listener to check network state
        NetworkMonitor.register(appContext, new NetworkListener() {
            @Override
            public void onNetworkChanged(NetworkInfo newNetworkInfo) {
                // 네트워크 상태가 변경되면 쓰레드를 중지하거나 다시 시작한다.
                boolean connected = newNetworkInfo != null && newNetworkInfo.isConnected();
                // A null NetworkInfo counts as disconnected and stops the worker.
                if (connected) {
                    startWorker(appContext);
                } else {
                    stopWorker();
                }
            }
        });
    }

    private void stopWorker() {
        synchronized (this) {
            if (worker != null) {
                // cancel only interrupts the thread, so it may finish its current send before
                // leaving its loop.
                worker.cancel();
                worker = null;
            }
        }
    }

    private void startWorker(Context context) {
        synchronized (this) {
            // worker가 없거나 worker가 중단된 상태일경우에만 새로 생성
            if (worker == null || !worker.isActive()) {
                // An interrupted thread that is still finishing its loop counts as inactive, so a
                // replacement starts at once and waits on sendLock until that pass ends.
                worker = new SendWorker(context);
                worker.start();
            }
        }
    }

    /**
     * Returns at once, because the disk write happens on the executor. The caller cannot tell
     * whether the add succeeded, and an interrupted add is only logged.
     */
    public void enqueue(final AnalyticsEvent event) {
        // Events that cannot be sent are not queued.
        if (!event.isSendable()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    queue.add(event);

                } catch (InterruptedException e) {
                    PushLog.logWithCause(TAG, "Failed to put event", e);
                }
            }
        });
    }

    private class SendWorker extends Thread {
        private final Context context;

        SendWorker(Context context) {
            this.context = context;
        }

        void cancel() {
            interrupt();
        }

        boolean isActive() {
            return isAlive() && !isInterrupted();
        }

        @Override
        public void run() {
            while (isActive()) {
                try {
                    synchronized (sendLock) {
                        // isActive is checked again under sendLock because the worker may have
                        // been cancelled while it waited for the lock.
                        if (!isActive()) {
                            break;
                        }
                        AnalyticsEvent event = queue.peek();

                        // A send that returns false leaves the event at the head, so it is tried
                        // again on the next pass, about every 10 ms while the worker runs.
                        if (event != null && event.isSendable()) {
                            AnalyticsSender sender = new AnalyticsSender(context, event);
                            if (sender.send()) {
                                queue.remove();
                            } else {
                                PushLog.info(TAG, "Failed to send analytics event. remaining event count is " + queue.size());
                            }
                        }
                    }

                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag makes isActive false, so the loop ends after
                    // this pass.
                    Thread.currentThread().interrupt();
                } catch (IOException e) {
                    PushLog.logWithCause(TAG, "Failed to read analytics queue", e);
                    // A queue read failure ends this thread. isAlive then turns false, so the next
                    // connect starts a new worker.
                    break;
                }
            }
        }
    }

}
