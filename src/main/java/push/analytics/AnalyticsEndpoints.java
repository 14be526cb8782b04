/*
 * Builds the URL for posting push message delivery receipts for one app key, choosing the host by
 * service zone. Any zone other than the two named ones uses the default host.
 */
package push.analytics;

import android.content.Context;
import android.net.Uri;

import app.core.ServiceZone;
import app.queue.UrlHelper;

public class AnalyticsEndpoints {

    static String buildUrl(Context context, String senderKey, ServiceZone serviceZone) {
        String host = ServerHosts.defaultHost;

        if (serviceZone == ServiceZone.FIRST_ZONE) {
            host = ServerHosts.firstHost;
        } else if (serviceZone == ServiceZone.SECOND_ZONE) {
            host = ServerHosts.secondHost;
        }

        // The push server setting, when given, takes the place of the zone's host.
        String serverUrl = push.api.PushApiClient.getServerUrl(context);
        Uri.Builder builder = serverUrl != null ? Uri.parse(serverUrl).buildUpon() : new Uri.Builder().scheme("https").authority(host);
        // For example, with no server setting, FIRST_ZONE and key "abc" give scheme https, host
        // firstHost and path /push/v2.0/appkeys/abc/message-delivery-receipts. With a setting,
        // these segments are appended after its existing path.
        Uri uri = builder
                .appendPath("push")
                .appendPath("v2.0")
                .appendPath("appkeys")
                .appendPath(senderKey)
                .appendPath("message-delivery-receipts")
                .build();

        return UrlHelper.normalize(uri.toString());
    }

}
