/*
 * Sends one analytics event to the delivery-receipt endpoint as a JSON POST and tells the worker
 * whether to drop it. send returns true to mean remove it from the queue and false to mean keep it
 * for retry. Only an unsuccessful HTTP response returns false. Failures are logged, and server or
 * HTTP errors are also reported through EventLogger with the URL and request body.
 */
package push.analytics;

import android.content.Context;

import app.core.ServiceZone;
import eventlog.EventLogger;
import app.http.HttpClient;
import app.http.HttpRequestBuilder;
import app.http.HttpResponse;
import app.response.ResponseErrors;

import com.pridalio.android.push.analytics.AnalyticsEvent;

import java.io.IOException;
import java.util.Locale;

import push.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsSender {
    private static final String TAG = "nncka";

    private final Context context;
    private final AnalyticsEvent event;

    AnalyticsSender(Context context, AnalyticsEvent event) {
        this.context = context;
        this.event = event;
    }

    private void reportFailure(String errorMessage, String url, String eventRequest, String serverResponse) {
        EventLogger.report(context, "ANALYTICS", errorMessage, url, eventRequest, serverResponse, null);
    }

    boolean send() {
        if (event.getServiceZone() == null || event.getAppKey() == null) {
            // 인스턴스에 문제가 있는 경우 큐에서 제거한다.
            return true;
        }

        try {
            ServiceZone zone = ServiceZone.fromName(event.getServiceZone());
            String url = AnalyticsEndpoints.buildUrl(context, event.getAppKey(), zone);
            String requestJson = event.toRequestJson();
            HttpResponse response = HttpClient.execute(HttpRequestBuilder.get()
                    .header("Content-Type", "application/json")
                    .method("POST")
                    .url(url)
                    .body(requestJson)
                    .build());

            // The HTTP result alone decides the return value. A successful HTTP response returns
            // true even when the body's header says isSuccessful is false; that case is reported
            // and logged, but the event is still dropped.
            boolean ok = response.isSuccessful();
            if (ok) {
                String responseBody = response.getBody();

                // A body without a header object, or missing any of its three fields, throws
                // JSONException, which is handled below as a drop.
                JSONObject serverHeader = new JSONObject(responseBody).getJSONObject("header");
                int resultCode = serverHeader.getInt("resultCode");
                String resultMessage = serverHeader.getString("resultMessage");
                boolean isSuccessful = serverHeader.getBoolean("isSuccessful");

                if (!isSuccessful) {
                    String errorMessage = String.format(Locale.getDefault(), "Failed to send analytics data because of server error : code[%d] message[%s]", resultCode, resultMessage);
                    reportFailure(errorMessage, url, requestJson, responseBody);
                    PushLog.info(TAG, errorMessage);
                }
            } else {
                String errorMessage = String.format(Locale.getDefault(), "Failed to send analytics data because of http error : %s",
                        ResponseErrors.getErrorMessage(response));

                // No server response is attached here, only the error text from ResponseErrors.
                reportFailure(errorMessage, url, requestJson, null);
                PushLog.info(TAG, errorMessage);
            }

            return ok;
        } catch (IOException e) {
            // An I/O failure also returns true, so that event is removed rather than retried.
            PushLog.logWithCause(TAG, "Failed to send analytics data", e);
            return true;
        } catch (JSONException e) {
            PushLog.logWithCause(TAG, "Failed to parse server response from push analytics", e);
            // 비정상 상태의 응답을 paring 하였기 때문에, 큐에서 제거한다.
            return true;
        }
    }

}
