package standin.logcollector;

/*
 * Stand-in for the log collector and the log settings server of the logger library (their real
 * hosts are hidden in logging/endpoint/LogServerUrls and LogConfigUrls). Runs on loopback with
 * okhttp's MockWebServer:
 *  - POST /{logConfigName}/log with {"sendTime", "logs": [...]} answers {"header": {...},
 *    "resultList": [...]} with one result per log, keyed by the log's transactionID: a log
 *    without projectName, logType or body is answered as failed (resultCode 400).
 *  - GET /{logConfigName}/{projectKey}/logsconf serves the settings file
 *    logcollector/{projectKey}.json from the class path, or 404 when there is none.
 *  - GET /received answers a JSON array of the logs received since the last such read (for a
 *    host that only knows the collector's address).
 * Every log received is kept, in order, for the caller to read.
 */

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class LogCollectorServer {
    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<JSONObject> unread = new LinkedBlockingQueue<>();

    public LogCollectorServer() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    String path = request.getPath();
                    if ("POST".equals(request.getMethod()) && path.endsWith("/log")) {
                        return collect(request.getBody().readUtf8());
                    }
                    if ("GET".equals(request.getMethod()) && path.endsWith("/logsconf")) {
                        String[] parts = path.split("/");
                        return settings(parts[parts.length - 2]);
                    }
                    if ("GET".equals(request.getMethod()) && path.equals("/received")) {
                        JSONArray logs = new JSONArray();
                        for (JSONObject log = unread.poll(); log != null; log = unread.poll()) {
                            logs.put(log);
                        }
                        return new MockResponse().setHeader("Content-Type", "application/json").setBody(logs.toString());
                    }
                    return new MockResponse().setResponseCode(404);
                } catch (JSONException | IOException e) {
                    return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
                }
            }
        });
    }

    public void start() throws IOException {
        start(0);
    }

    /** Starts on the given loopback port (0 picks a free one). */
    public void start(int port) throws IOException {
        server.start(java.net.InetAddress.getLoopbackAddress(), port);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** The base URL the logger's settings point at, e.g. http://127.0.0.1:port */
    public String baseUrl() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    /** The next log received, or null when none arrives within the timeout. */
    public JSONObject takeLog(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    private MockResponse collect(String body) throws JSONException {
        JSONArray logs = new JSONObject(body).getJSONArray("logs");
        JSONArray results = new JSONArray();
        for (int i = 0; i < logs.length(); i++) {
            JSONObject log = logs.getJSONObject(i);
            received.add(log);
            unread.add(log);
            String missing = null;
            for (String key : new String[]{"projectName", "logType", "body"}) {
                if (log.optString(key, "").isEmpty()) {
                    missing = key;
                    break;
                }
            }
            results.put(new JSONObject()
                    .put("transactionID", log.optString("transactionID"))
                    .put("isSuccessful", missing == null)
                    .put("resultCode", missing == null ? 0 : 400)
                    .put("resultMessage", missing == null ? "SUCCESS" : missing + " is missing"));
        }
        JSONObject header = new JSONObject().put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS");
        return json(new JSONObject().put("header", header).put("resultList", results));
    }

    private MockResponse settings(String projectKey) throws IOException {
        InputStream in = LogCollectorServer.class.getClassLoader().getResourceAsStream("logcollector/" + projectKey + ".json");
        if (in == null) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            return new MockResponse().setHeader("Content-Type", "application/json")
                    .setBody(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
