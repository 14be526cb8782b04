package app.launching;

import android.net.Uri;

import util.StringHelper;

import app.core.ServiceZone;

import java.io.IOException;
import java.net.URL;

import com.cynovio.android.http.LoggingHttpClient;
import http.HttpRequest;

/**
 * Builds and sends GET requests to the launching configuration endpoint for one zone, version and
 * key.
 */
class LaunchConfigApi {
    private static final String defaultHost;
    private static final String alternateHost;

    private final String apiVersion;
    private final String appKey;
    private final ServiceZone serviceZone;

    static {
        // Each host is assembled from two fragments at class load and fixed for the process.
        defaultHost = StringHelper.restore("ailccodtatcm", "p-n.lu.os.o");
        alternateHost = StringHelper.restore("apaailccodtatcm", "lh-p-n.lu.os.o");
    }

    /**
     * Initiates an API for service settings.
     *
     * @param serviceZone Service zone
     * @param apiVersion  API version
     * @param appKey      App Key
     */
    LaunchConfigApi(ServiceZone serviceZone, String apiVersion, String appKey) {
        this.serviceZone = serviceZone;
        this.apiVersion = apiVersion;
        this.appKey = appKey;
    }

    /**
     * Requests service settings to the server.
     *
     * @param url URL address for the configuration API.
     * @return Response containing service settings
     * @throws IOException If it happens an I/O problem
     */
    private LaunchResponse fetchConfig(URL url) throws IOException {
        // Sets request URL and method and response timeout in HttpRequest.
        // Passes HTTP request information to HttpClient.
        // The object that processes the response passes to the object that the caller wants.
        return LoggingHttpClient.execute2(HttpRequest.newBuilder()
                .setUrl(url)
                .setRequestMethod("GET")
                .setConnectTimeout(5000)
                .setReadTimeout(5000)
                .build(), LaunchResponse.class);
    }

    /**
     * Selects a destination host to request service settings according to the service zone.
     *
     * @param serviceZone Service zone
     * @return Host address
     */
    private String selectHost(ServiceZone serviceZone) {
        // The comparison is by identity, so any zone other than ALT, including null, uses
        // the default host.
        return ServiceZone.ALT == serviceZone ? alternateHost : defaultHost;
    }

    /**
     * Creates a URL address to request service settings.
     *
     * @param keys Settings keys
     * @return URL address
     */
    private String buildUrl(String... keys) {
        // Creates URI builder including the Launching API endpoint.
        // The format of requesting for configuration
        // https://[host]/launching/[version]/appkeys/[app_key]/configurations?subKey=[subKey1]
        // .[subKey2].[...]
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("https")
                .authority(selectHost(serviceZone))
                .appendPath("launching")
                .appendPath(apiVersion)
                .appendPath("appkeys");
        uriBuilder.appendPath(appKey);
        uriBuilder.appendPath("configurations");
        // The keys are joined with dots, e.g. ("launching", "V1", "p1") becomes "launching.V1.p1".
        // The trailing dot is removed afterwards.
        StringBuilder subKey = new StringBuilder();
        if (keys != null) {
            for (String key : keys) {
                subKey.append(key);
                subKey.append(".");
            }
        }
        // When there are no keys the builder is empty, so nothing is trimmed and subKey is sent as
        // an empty string.
        if (subKey.length() > 0) {
            subKey.setLength(subKey.length() - 1);
        }
        uriBuilder.appendQueryParameter("subKey", subKey.toString());
        return uriBuilder.toString();
    }

    /**
     * Requests the server for service settings.
     *
     * @param keys Service settings keys
     * @return Response object containing service settings
     */
    public LaunchResponse requestConfig(String... keys) throws IOException {
        String address = buildUrl(keys);
        // Built from https with a fixed host, so the URL constructor should not reject it. Any
        // MalformedURLException is still an IOException.
        URL url = new URL(address);
        return fetchConfig(url);
    }
}
