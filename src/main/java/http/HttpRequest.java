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
}
