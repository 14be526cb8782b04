/*
 * Chain calls on get(), then call build. get() only names the factory: the method stays GET unless
 * method() is called. build rejects a missing url and copies the headers, so header calls made
 * later on the builder do not change a Request already built.
 */
package app.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the request that HttpClient.execute sends.
 */
public class HttpRequestBuilder {
    /**
     * Headers keep their insertion order. Setting a name a second time keeps its first position
     * but takes the new value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String method = "GET";
    private String url;
    private String body;

    public static HttpRequestBuilder get() {
        return new HttpRequestBuilder();
    }

    public HttpRequestBuilder header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequestBuilder method(String method) {
        this.method = method;
        return this;
    }

    public HttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequestBuilder body(String body) {
        this.body = body;
        return this;
    }

    public Request build() {
        if (url == null) {
            throw new IllegalStateException("url is not set");
        }
        return new Request(method, url, new LinkedHashMap<>(headers), body);
    }

    public static final class Request {
        /**
         * These fields are package-private and are read directly by HttpClient.execute.
         */
        final String method;
        final String url;
        final Map<String, String> headers;
        final String body;

        Request(String method, String url, Map<String, String> headers, String body) {
            this.method = method;
            this.url = url;
            this.headers = headers;
            this.body = body;
        }
    }
}
