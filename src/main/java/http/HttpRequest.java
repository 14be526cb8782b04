/*
 * Describes an HTTP request by its URL, method, headers, body and two timeouts. The nested builder
 * captures only the URL, the method and the timeouts.
 */
package http;

import java.net.URL;
import java.util.Map;

/**
 * One HTTP request as the blocking client (com.cynovio.android.http.LoggingHttpClient) sends it.
 */
public interface HttpRequest {
    URL getUrl();

    String getMethod();

    Map<String, String> getHeaders();

    String getBody();

    int getConnectTimeout();

    int getReadTimeout();

    /**
     * Each call returns a new builder, so separate requests share no state.
     */
    static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Builds a request without headers or body (the launching client's GET of its settings).
     */
    final class Builder {
        private URL url;
        /**
         * The method is GET unless setRequestMethod changes it. Both timeouts stay 0 unless they
         * are set.
         */
        private String method = "GET";
        private int connectTimeout;
        private int readTimeout;

        public Builder setUrl(URL url) {
            this.url = url;
            return this;
        }

        public Builder setRequestMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * The fields are copied into finals, so calling a setter later on the same builder does
         * not change a request already built. Headers and body are always null, and the url is
         * null if setUrl was never called.
         */
        public HttpRequest build() {
            final URL url = this.url;
            final String method = this.method;
            final int connectTimeout = this.connectTimeout;
            final int readTimeout = this.readTimeout;
            return new HttpRequest() {
                public URL getUrl() { return url; }
                public String getMethod() { return method; }
                public Map<String, String> getHeaders() { return null; }
                public String getBody() { return null; }
                public int getConnectTimeout() { return connectTimeout; }
                public int getReadTimeout() { return readTimeout; }
            };
        }
    }
}
