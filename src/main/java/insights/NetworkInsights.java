/*
 * Checks each URL of a list in turn on a new background thread, timing the connection up to the
 * status line, and passes every outcome, failures included, to the listener. Results arrive on
 * that thread, one per URL, in list order.
 */
package insights;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Measures how each of a list of URLs answers (status and latency) on a background thread and
 * reports one result per URL.
 */
public class NetworkInsights {

    public interface Listener {
        void onResult(Result result);
    }

    public static class Result {
        private final String url;
        private final int status;
        private final long latency;
        private final String message;

        Result(String url, int status, long latency, String message) {
            this.url = url;
            this.status = status;
            this.latency = latency;
            this.message = message;
        }

        public String getUrl() {
            return url;
        }

        /** The HTTP status, or -1 when the URL could not be reached. */
        public int getStatus() {
            return status;
        }

        public long getLatency() {
            return latency;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Listener listener;

    /**
     * The context is neither stored nor used; only the listener is kept.
     */
    public NetworkInsights(Context context, Listener listener) {
        this.listener = listener;
    }

    public void setUrls(List<String> urls) {
        // The list is copied before the thread starts, so caller changes don't affect this run; a
        // null list gives no results. Each call starts its own thread.
        final List<String> targets = urls != null ? new ArrayList<>(urls) : new ArrayList<String>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : targets) {
                    listener.onResult(measure(url));
                }
            }
        }).start();
    }

    /**
     * Never throws: any failure, such as a malformed URL or a timeout, becomes a result with
     * status -1 and the exception's text as its message.
     */
    private static Result measure(String url) {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 5000 ms.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            return new Result(url, status, System.currentTimeMillis() - start, connection.getResponseMessage());
        } catch (Exception e) {
            return new Result(url, -1, System.currentTimeMillis() - start, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
