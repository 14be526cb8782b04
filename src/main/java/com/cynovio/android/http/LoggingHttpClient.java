/*
 * Sends one HttpRequest over HttpURLConnection and fills a caller-chosen HttpResponse subclass
 * with the status code and status message, plus the body when the status is 200. execute2 runs
 * three phases in order. createConnection opens and connects using the request's timeouts, method
 * and headers. writeRequest sends a body if there is one. readResponse creates the response object
 * and copies the result into it. Each phase wraps its IOException in its own subclass, so callers
 * can tell a failed connect from a failed upload or a failed read, and the finally block
 * disconnects whether a phase succeeded or threw.
 */
package com.cynovio.android.http;

import util.ThreadChecker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import http.HttpRequest;
import http.HttpResponse;

public class LoggingHttpClient {

    /**
     * Thrown when opening or connecting fails; the message is copied from the cause, so it is null
     * when the cause has none.
     */
    public static class ConnectionException extends IOException {
        private static final long serialVersionUID = 7289528758219985652L;

        public ConnectionException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    /**
     * Thrown when writing the request body fails.
     */
    public static class TransmissionException extends IOException {
        private static final long serialVersionUID = 5332300265208390959L;

        public TransmissionException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    /**
     * Thrown when reading the status line or the body fails.
     */
    public static class ResponseException extends IOException {
        private static final long serialVersionUID = 2412252602649771719L;

        public ResponseException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }

    /**
     * ThreadChecker requires a worker thread and a non-null request before any network work
     * starts. The connection is released before the method returns, so the returned response holds
     * only the strings copied from it.
     */
    public static <T extends HttpResponse> T execute2(HttpRequest request, Class<T> responseClass) throws ConnectionException, TransmissionException, ResponseException {
        ThreadChecker.checkWorkerThread(LoggingHttpClient.class.getCanonicalName() + "#execute(HttpRequest, Class<T>) method should be called from the worker thread");
        ThreadChecker.checkNotNull(request, "request cannot be null");

        HttpURLConnection connection = null;
        try {
            connection = createConnection(request);
            writeRequest(connection, request);
            return readResponse(connection, responseClass);

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Timeouts are in milliseconds, as HttpURLConnection defines them, and zero means wait without
     * limit. Output is enabled only for POST, so a body on any other method makes getOutputStream
     * fail, and that failure surfaces as TransmissionException. Headers are set before connect()
     * because request properties cannot change once connected. A null header map is allowed.
     */
    private static HttpURLConnection openConnection(URL url, int connectionTimeout, int readTimeout, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

        // timeout
        httpConnection.setReadTimeout(readTimeout);
        httpConnection.setConnectTimeout(connectionTimeout);

        // method & input/output
        httpConnection.setRequestMethod(method);
        httpConnection.setDoInput(true);
        if ("POST".equals(method)) {
            httpConnection.setDoOutput(true);
        }

        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                httpConnection.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        httpConnection.connect();
        return httpConnection;
    }

    private static HttpURLConnection createConnection(HttpRequest request) throws ConnectionException {
        try {
            HttpURLConnection connection = openConnection(request.getUrl(), request.getConnectTimeout(), request.getReadTimeout(),
                    request.getMethod(), request.getHeaders());
            return connection;

        } catch (IOException e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * responseClass needs an accessible no-argument constructor. If reflective creation fails, the
     * error is an unchecked IllegalStateException, so it is not reported as an I/O failure.
     */
    private static <T extends HttpResponse> T readResponse(HttpURLConnection connection, Class<T> responseClass) throws ResponseException {
        T response;
        try {
            response = responseClass.newInstance();

        } catch (Exception e) {
            throw new IllegalStateException(e);
        }

        try {
            fillResponse(connection, response);
            return response;

        } catch (IOException e) {
            throw new ResponseException(e);
        }
    }

    /**
     * A close failure is printed and swallowed, so one stream failing to close neither stops the
     * remaining closes in a finally block nor replaces the exception already in flight.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes content as UTF-8. The streams are closed outermost first; closing the BufferedWriter
     * also closes the streams it wraps, so the later calls close streams that may already be
     * closed.
     */
    private static void writeBody(HttpURLConnection connection, String content) throws IOException {
        OutputStream out = null;
        BufferedWriter writer = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            out = connection.getOutputStream();
            if (out != null) {
                outputStreamWriter = new OutputStreamWriter(out, "UTF-8");
                writer = new BufferedWriter(outputStreamWriter);
                writer.write(content);
                writer.flush();
            }

        } finally {
            closeQuietly(writer);
            closeQuietly(outputStreamWriter);
            closeQuietly(out);
        }
    }

    /**
     * A null body sends nothing. An empty string still opens the output stream and writes zero
     * characters.
     */
    private static void writeRequest(HttpURLConnection connection, HttpRequest request) throws TransmissionException {
        String body = request.getBody();

        if (body != null) {
            try {
                writeBody(connection, body);

            } catch (IOException e) {
                throw new TransmissionException(e);
            }
        }
    }

    /**
     * getResponseCode reads the response if it has not been read yet. For any status other than
     * 200, including other 2xx codes such as 201 or 204, the body stays null.
     */
    private static <T extends HttpResponse> void fillResponse(HttpURLConnection connection, T response) throws IOException {
        int responseCode = connection.getResponseCode();
        String responseMessage = connection.getResponseMessage();
        String responseBody = null;

        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream in = null;
            InputStreamReader reader = null;
            BufferedReader bufferedReader = null;
            try {
                in = connection.getInputStream();
                if (in != null) {
                    // Decodes with the platform default charset.
                    reader = new InputStreamReader(in);
                    bufferedReader = new BufferedReader(reader);

                    StringBuilder bodyBuilder = new StringBuilder();
                    String line;
                    // readLine strips line terminators, so a body "a\nb" is stored as "ab".
                    while ((line = bufferedReader.readLine()) != null) {
                        bodyBuilder.append(line);
                    }

                    responseBody = bodyBuilder.toString();
                }
            } finally {
                closeQuietly(bufferedReader);
                closeQuietly(reader);
                closeQuietly(in);
            }
        }

        response.setCode(responseCode);
        response.setMessage(responseMessage);
        response.setBody(responseBody);
    }
}
