/*
 * Talks to the push server's token endpoint under an app key: register posts a registration body,
 * query reads a token's registration back as a PushUser, and unregister deletes a token. Each call
 * is queued on one shared single-thread executor, so calls from every client run one at a time in
 * submission order. The callback fires on that worker thread. tokensUri builds the URL from the
 * configured server address, and call sends the request and unwraps the JSON header, turning every
 * failure into a CynoVioPushException.
 */
package push.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.cynovio.android.push.CynoVioPushException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.http.HttpClient;
import app.http.HttpRequestBuilder;
import app.http.HttpResponse;
import core.ServiceZone;
import push.PushUser;

/**
 * Client of the push token API: register, query and unregister a token under an app key. Calls
 * run on a worker thread and end in the callback there.
 * <p>
 * The server address is a setting: the system property "cynovio.push.server_url", else the
 * manifest meta-data "com.cynovio.push.server_url" (the service zone's own hosts are not known
 * here).
 */
public class PushApiClient {
    public static final String SERVER_URL_KEY = "com.cynovio.push.server_url";
    /**
     * This is static, so all PushApiClient instances share this one thread, and a slow request
     * delays every later one.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Context context;
    /**
     * This is used only to name the zone in the error raised when no server address is set.
     */
    private final ServiceZone serviceZone;

    public PushApiClient(Context context, ServiceZone serviceZone) {
        this.context = context;
        this.serviceZone = serviceZone;
    }

    /**
     * The configured push server address, or null when none is set.
     */
    public static String getServerUrl(Context context) {
        // The system property takes precedence over the manifest. An empty property counts as
        // unset and falls through to the meta-data.
        String url = System.getProperty("cynovio.push.server_url");
        if (url != null && !url.isEmpty()) {
            return url;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Missing meta-data or a missing key gives null, which tokensUri turns into error -2.
            return metaData != null ? metaData.getString(SERVER_URL_KEY) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void register(final String appKey, final RegistrationRequest request, final ResultCallback<String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = request.toJson();
                    // The response body is not read. Success depends only on call's header check,
                    // and the token reported back comes from the request body.
                    call("POST", tokensUri(appKey).build(), body.toString());
                    callback.onSuccess(body.getString("token"));
                } catch (CynoVioPushException e) {
                    callback.onFailure(e);
                } catch (JSONException e) {
                    // A JSONException from building the body or reading its token is reported as
                    // error -1 instead of escaping the worker thread.
                    callback.onFailure(new CynoVioPushException(-1, "Invalid registration request", e));
                }
            }
        });
    }

    public void query(final String appKey, final TokenInfo tokenInfo, final ResultCallback<PushUser> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = tokensUri(appKey)
                            .appendQueryParameter("token", tokenInfo.getToken())
                            .appendQueryParameter("pushType", tokenInfo.getPushType())
                            .build();
                    JSONObject response = call("GET", uri, null);
                    // The registration sits under the response's "token" object. If that object is
                    // missing, the JSONException branch reports error -1.
                    callback.onSuccess(new PushUser(response.getJSONObject("token")));
                } catch (CynoVioPushException e) {
                    callback.onFailure(e);
                } catch (JSONException e) {
                    callback.onFailure(new CynoVioPushException(-1, "Invalid token information from the push server", e));
                }
            }
        });
    }

    public void unregister(final String appKey, final UnregisterRequest request, final ResultCallback<String> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = tokensUri(appKey)
                            .appendQueryParameter("token", request.getToken())
                            .appendQueryParameter("pushType", request.getPushType())
                            .build();
                    call("DELETE", uri, null);
                    callback.onSuccess(request.getToken());
                } catch (CynoVioPushException e) {
                    callback.onFailure(e);
                }
            }
        });
    }

    private Uri.Builder tokensUri(String appKey) throws CynoVioPushException {
        String serverUrl = getServerUrl(context);
        // The address is looked up on every request, so one set after construction is used by the
        // next call.
        if (serverUrl == null) {
            throw new CynoVioPushException(-2, "No push server is set for the zone " + serviceZone
                    + " (set " + SERVER_URL_KEY + ")");
        }
        // Example: a server address ending in /base gives .../base/push/v2.0/appkeys/KEY/tokens.
        // appendPath encodes the app key as a single path segment.
        return Uri.parse(serverUrl).buildUpon()
                .appendPath("push").appendPath("v2.0")
                .appendPath("appkeys").appendPath(appKey)
                .appendPath("tokens");
    }

    /**
     * Sends the request and returns the answer whose header reports success; any other outcome
     * throws with the server's result code, or -1 when no valid answer came.
     */
    private JSONObject call(String method, Uri uri, String body) throws CynoVioPushException {
        HttpResponse response;
        try {
            HttpRequestBuilder builder = HttpRequestBuilder.get()
                    .header("Content-Type", "application/json")
                    .method(method)
                    .url(uri.toString());
            if (body != null) {
                builder.body(body);
            }
            // An IOException while sending becomes error -1. The HTTP status is never checked;
            // only the JSON header decides success.
            response = HttpClient.execute(builder.build());
        } catch (IOException e) {
            throw new CynoVioPushException(-1, "Failed to reach the push server", e);
        }
        try {
            JSONObject json = new JSONObject(response.getBody());
            JSONObject header = json.getJSONObject("header");
            // When the header says isSuccessful is false, the exception carries the server's own
            // resultCode and resultMessage, which reach the callback unchanged.
            if (!header.getBoolean("isSuccessful")) {
                throw new CynoVioPushException(header.getInt("resultCode"), header.getString("resultMessage"));
            }
            return json;
        } catch (JSONException | NullPointerException e) {
            throw new CynoVioPushException(-1, "Invalid answer from the push server: HTTP " + response.getCode(), e);
        }
    }
}
