/*
 * Holds one websocket API call: its fixed domain, path, API version and app id, a timeout, a retry
 * count, and the headers, body and query parameters added before sending. Each instance gets a
 * random UUID as its request id. The three parameter maps are created on the first add, so their
 * getters return null until then.
 */
package gamebase.websocket;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WebSocketRequest {

    /**
     * Generated once per instance and never changed, since no setter exists.
     */
    private String requestId = UUID.randomUUID().toString();
    private final String domain;
    private final String path;
    private final String apiVersion;
    private final String appId;
    private Map<String, Object> headers;
    private Map<String, Object> bodyParams;
    private Map<String, Object> queryParams;
    private int timeout;
    /**
     * How many times WebSocketUtil.retryCall sends again after a failed first call (0: no retry).
     */
    private int retryCount;

    /**
     * A null or empty token adds no header.
     */
    public WebSocketRequest(String domain, String path, String apiVersion, String appId, String accessToken, int timeout) {
        this.domain = domain;
        this.path = path;
        this.apiVersion = apiVersion;
        this.appId = appId;
        this.timeout = timeout;

        if (!TextUtils.isEmpty(accessToken)) {
            addHeader("X-TCGB-Access-Token", accessToken);
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * Adding an existing key replaces its value. Body and query parameters work the same way.
     */
    public void addHeader(String key, Object value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }

    public String getApiVersion() {
        return apiVersion;
    }

    final public void addBodyParam(String key, Object value) {
        if (bodyParams == null) {
            bodyParams = new HashMap<>();
        }
        bodyParams.put(key, value);
    }

    public String getAppId() {
        return appId;
    }

    final public void addQueryParam(String key, Object value) {
        if (queryParams == null) {
            queryParams = new HashMap<>();
        }
        queryParams.put(key, value);
    }

    /**
     * Returns the live map, or null when no header was ever added, meaning there was no access
     * token and no addHeader call.
     */
    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getBodyParams() {
        return bodyParams;
    }

    public Map<String, Object> getQueryParams() {
        return queryParams;
    }

    public String getDomain() {
        return domain;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public String getRequestId() {
        return requestId;
    }

}
