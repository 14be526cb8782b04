/*
 * Serves a token and delivery-receipt API from memory over a loopback MockWebServer, whose
 * dispatcher passes each request to the synchronized handle method. Tokens are stored under appKey
 * + "/" + token, so a lookup or delete needs both the token and a matching pushType query
 * parameter, and registering with an oldToken first removes that entry. Results are reported in
 * the JSON header with HTTP 200, except unknown paths or resources (404) and other methods on
 * tokens (405). start returns the base URL without its trailing slash.
 */
package standin.push;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push server (token API and delivery receipts) on loopback, built on okhttp's
 * MockWebServer. It keeps what it is sent:
 * <ul>
 * <li>POST /push/v2.0/appkeys/{appKey}/tokens registers a token (replacing its oldToken);</li>
 * <li>GET .../tokens?token=&amp;pushType= answers the registration, or result code 40401;</li>
 * <li>DELETE .../tokens?token=&amp;pushType= removes it;</li>
 * <li>POST .../message-delivery-receipts records a receipt.</li>
 * </ul>
 * Every answer has the header {isSuccessful, resultCode, resultMessage}; registrations and receipts are printed.
 */
public class PushServerStandIn {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, JSONObject> tokens = new LinkedHashMap<>();
    private final List<JSONObject> receipts = new ArrayList<>();

    public PushServerStandIn() {
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return handle(request);
                } catch (JSONException e) {
                    return answer(40000, "Invalid request: " + e.getMessage(), null);
                }
            }
        });
    }

    public String start() throws IOException {
        server.start();
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    public synchronized JSONObject registration(String appKey, String token) {
        return tokens.get(appKey + "/" + token);
    }

    public synchronized List<JSONObject> receipts() {
        return new ArrayList<>(receipts);
    }

    private synchronized MockResponse handle(RecordedRequest request) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        List<String> path = url.pathSegments();
        if (path.size() != 5 || !"push".equals(path.get(0)) || !"appkeys".equals(path.get(2))) {
            return answer(40400, "Unknown path " + url.encodedPath(), null).setResponseCode(404);
        }
        String appKey = path.get(3);
        String resource = path.get(4);
        if ("message-delivery-receipts".equals(resource) && "POST".equals(request.getMethod())) {
            JSONObject receipt = new JSONObject(request.getBody().readUtf8());
            receipt.put("appKey", appKey);
            receipts.add(receipt);
            System.out.println("push server: receipt " + receipt);
            return answer(0, "SUCCESS", null);
        }
        if (!"tokens".equals(resource)) {
            return answer(40400, "Unknown resource " + resource, null).setResponseCode(404);
        }
        switch (request.getMethod()) {
            case "POST": {
                JSONObject body = new JSONObject(request.getBody().readUtf8());
                String oldToken = body.optString("oldToken", null);
                if (oldToken != null) {
                    tokens.remove(appKey + "/" + oldToken);
                }
                JSONObject stored = new JSONObject()
                        .put("pushType", body.getString("pushType"))
                        .put("token", body.getString("token"))
                        .put("uid", body.getString("uid"))
                        .put("country", body.getString("country"))
                        .put("language", body.getString("language"))
                        .put("timezoneId", body.getString("timezoneId"))
                        .put("deviceId", body.optString("deviceId"))
                        .put("isNotificationAgreement", body.getBoolean("isNotificationAgreement"))
                        .put("isAdAgreement", body.getBoolean("isAdAgreement"))
                        .put("isNightAdAgreement", body.getBoolean("isNightAdAgreement"))
                        .put("activatedDateTime", java.time.OffsetDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")));
                tokens.put(appKey + "/" + stored.getString("token"), stored);
                System.out.println("push server: registered " + stored);
                return answer(0, "SUCCESS", null);
            }
            case "GET": {
                JSONObject stored = find(appKey, url);
                if (stored == null) {
                    return answer(40401, "Token not found", null);
                }
                return answer(0, "SUCCESS", stored);
            }
            case "DELETE": {
                JSONObject stored = find(appKey, url);
                if (stored == null) {
                    return answer(40401, "Token not found", null);
                }
                tokens.remove(appKey + "/" + stored.getString("token"));
                return answer(0, "SUCCESS", null);
            }
            default:
                return answer(40500, "Method not allowed", null).setResponseCode(405);
        }
    }

    private JSONObject find(String appKey, HttpUrl url) throws JSONException {
        JSONObject stored = tokens.get(appKey + "/" + url.queryParameter("token"));
        if (stored == null || !stored.getString("pushType").equals(url.queryParameter("pushType"))) {
            return null;
        }
        return stored;
    }

    private static MockResponse answer(int resultCode, String resultMessage, JSONObject token) {
        try {
            JSONObject body = new JSONObject().put("header", new JSONObject()
                    .put("isSuccessful", resultCode == 0)
                    .put("resultCode", resultCode)
                    .put("resultMessage", resultMessage));
            if (token != null) {
                body.put("token", token);
            }
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
