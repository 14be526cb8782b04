/*
 * execute opens one connection for a built Request and applies the 10-second connect and read
 * timeouts. It sets the headers in insertion order, writes the body as UTF-8 when there is one,
 * and returns the status code, the reason phrase and the body decoded as UTF-8. The connection is
 * disconnected in finally, even when a write or read throws. IOExceptions pass on to the caller.
 */
package app.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP calls of the push library (token API and delivery receipts).
 */
public final class HttpClient {
    private static final int TIMEOUT_MILLIS = 10000;

    private HttpClient() {
    }

    public static HttpResponse execute(HttpRequestBuilder.Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // With a null body nothing is written. An empty string still opens the output stream
            // and sends zero bytes.
            if (request.body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, so a 404 returns its body
            // instead of throwing. If getErrorStream returns null, the response body is null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, connection.getResponseMessage(), in == null ? null : readAll(in));
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }
}
