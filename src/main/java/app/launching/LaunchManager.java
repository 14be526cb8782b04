package app.launching;

import android.content.Context;

import util.StringUtils;
import util.ThreadChecker;

import app.core.ServiceZone;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Fetches launch settings for one project, falls back to the last cached copy, and keeps the first
 * result for the life of this instance.
 */
public class LaunchManager {
    private final Context context;
    private final LaunchConfigApi configApi;
    private final LaunchPreferences preferences;
    private final String projectId;
    private final ServiceZone serviceZone;

    private boolean cacheLoaded;
    private LaunchInfo launchInfo;

    public LaunchManager(Context context, ServiceZone serviceZone, String projectId) {
        this.context = context;
        configApi = new LaunchConfigApi(serviceZone, "v3.0", selectKey(serviceZone));
        this.projectId = projectId;
        this.serviceZone = serviceZone;
        preferences = new LaunchPreferences(context);
    }

    /**
     * The server result wins over the cache. A successful fetch overwrites the cache keyed by
     * project ID. The cache is read only when the fetch yields nothing, and null is returned when
     * both fail.
     */
    private LaunchInfo loadLaunchInfo() {
        // Loads launch information from Launching server.
        LaunchInfo info = fetchLaunchInfo();

        // Checks launch information from Server
        if (info != null) {
            // Stores launch information to cache
            preferences.putString(projectId, info.getJson().toString());
        } else {
            // Loads recent cache
            String json = preferences.getString(projectId);

            // Loads launch information from cache
            if (!StringUtils.isEmpty(json)) {
                // A cached value that no longer parses leaves info null, so the caller sees the
                // same result as having no launch data at all.
                try {
                    info = new LaunchInfo(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return info;
    }

    /**
     * Determines an App Key according to the service zone.
     *
     * @param serviceZone Service zone
     * @return App Key
     */
    private String selectKey(ServiceZone serviceZone) {
        // Any zone other than ALT, including null, gets the default key.
        return ServiceZone.ALT.equals(serviceZone)
                ? "YOUR_ALTERNATE_APP_KEY" /* App Key - Alternate */
                : "YOUR_DEFAULT_APP_KEY"; /* App Key - Default */
    }

    /**
     * The message is built as "resultCode:resultMessage", e.g. "90404:not found", and the raw body
     * goes along as extra data.
     */
    private void logErrorResponse(int cause, ResponseHeader responseHeader, String responseBody) {
        StringBuilder builder = new StringBuilder();
        builder.append(responseHeader.getResultCode());
        builder.append(":");
        builder.append(responseHeader.getResultMessage());
        logError(cause, builder.toString(), responseBody);
    }

    private void logError(int cause, String message, String response) {
        // Without a response body no map is created, and the reporter then allocates its own.
        Map<String, Object> additionalData = null;
        if (response != null) {
            additionalData = new HashMap<>();
            additionalData.put("responseBody", response);
        }
        LaunchErrorReporter.report(context, projectId, serviceZone, cause, message, additionalData);
    }

    /**
     * Loads launch information from Launching server.
     *
     * @return Launch information in Launching server.
     */
    private LaunchInfo fetchLaunchInfo() {
        // A network failure, an HTTP error, a missing body, an unparsable body and a server-side
        // failure header all return null. The caller then falls back to the cache.
        LaunchResponse response;
        LaunchInfo info = null;

        try {
            response = configApi.requestConfig("launching", "V1", projectId);
        } catch (IOException e) {
            return info;
        }

        if (!response.isSuccessful()) {
            return null;
        }

        // Checks whether normal launch information is received.
        String body = response.getBody();
        if (body == null) {
            return null;
        }

        ResponseHeader responseHeader;
        try {
            responseHeader = new ResponseHeader(body);
            if (responseHeader.isSuccessful()) {
                info = responseHeader.getLaunchInfo();
            } else {
                // Only result code 90404 is reported, as cause 9001. Other server failures are
                // dropped without a report.
                if (responseHeader.getResultCode() == 90404) {
                    logErrorResponse(9001, responseHeader, body);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Launching 정보를 가져옵니다. (동기 함수, 별도의 스레드에서 호출해야 합니다.)
     *
     * @return Launching 데이터
     */
    public synchronized LaunchInfo getLaunchInfo() {
        // This makes a blocking network call, so the checker rejects calls from the main thread.
        ThreadChecker.checkWorkerThread(LaunchManager.class.getCanonicalName() + "#getLaunching() method " +
                "should be called from the worker thread");

        // The flag is set even when the load returned null. A failed load is therefore never
        // retried by this instance, and callers keep getting null.
        if (cacheLoaded) {
            log("Returns the cached launch information.");
            return launchInfo;
        }

        log("Request launch information.");

        launchInfo = loadLaunchInfo();
        cacheLoaded = true;

        return launchInfo;
    }

    private void log(String message) {}
}
