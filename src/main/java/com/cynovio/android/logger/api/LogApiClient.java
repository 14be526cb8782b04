/*
 * Serializes a LogRequest to UTF-8 JSON, POSTs it to the request's URL and parses the reply body
 * into a LogResponse. Every failure leaves as a LoggingException whose category tells the caller
 * how to treat it. The single shared instance has no fields of its own, so each send works only
 * with its own connection.
 */
package com.cynovio.android.logger.api;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Sends log requests to the collector over HTTP and reads its answers (blocking).
 */
public final class LogApiClient {
    private static final LogApiClient INSTANCE = new LogApiClient();

    private LogApiClient() {
    }

    public static LogApiClient getInstance() {
        return INSTANCE;
    }

    public LogResponse send(LogRequest request) throws LoggingException {
        HttpURLConnection connection = null;
        try {
            // The body is encoded before any connection opens, so a serialization failure throws
            // before any network work.
            byte[] body = request.toJson().getBytes("UTF-8");
            connection = (HttpURLConnection) request.getUrl().openConnection();
            connection.setRequestMethod("POST");
            // A timeout is an IOException, so a collector that is silent for 10 s counts as a
            // NETWORK failure.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                // Closing in finally releases the stream even when the write fails.
                out.close();
            }
            int status = connection.getResponseCode();
            // Any non-2xx status fails: 5xx and 429 count as SERVER, and all others count as
            // REQUEST. For example, 503 / 100 = 5 gives SERVER, and 404 gives REQUEST.
            if (status / 100 != 2) {
                int category = status >= 500 || status == 429 ? LoggingException.Detail.SERVER : LoggingException.Detail.REQUEST;
                // LoggingException is not an IOException, so it passes through the catch blocks
                // below unchanged.
                throw new LoggingException(status, "Log collector answered HTTP " + status, category, null);
            }
            return new LogResponse(read(connection.getInputStream()));
        } catch (IOException e) {
            // Code -1 marks a failure with no HTTP status.
            throw new LoggingException(-1, "Log collector not reachable: " + e, LoggingException.Detail.NETWORK, e);
        } catch (JSONException e) {
            throw new LoggingException(-1, "Log collector answer not readable: " + e.getMessage(), LoggingException.Detail.RESPONSE, e);
        } finally {
            // Runs after both success and failure, so every connection opened here is released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads in 4 KiB chunks until end of stream, then decodes all the bytes at once as UTF-8, so a
     * character split across two chunks is not broken.
     */
    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
