package push.analytics;

import android.net.Uri;

import app.core.ServiceZone;
import app.queue.UrlHelper;

public class AnalyticsEndpoints {

    /**
     * A null or unlisted zone uses defaultHost. appendPath encodes senderKey, so reserved
     * characters in it stay within one path segment.
     */
    static String buildUrl(String senderKey, ServiceZone serviceZone) {
        String host = ServerHosts.defaultHost;

        if (serviceZone == ServiceZone.FIRST_ZONE) {
            host = ServerHosts.firstHost;
        } else if (serviceZone == ServiceZone.SECOND_ZONE) {
            host = ServerHosts.secondHost;
        }

        Uri.Builder builder = new Uri.Builder();
        Uri uri = builder.scheme("https")
                .authority(host)
                .appendPath("push")
                .appendPath("v2.0")
                .appendPath("appkeys")
                .appendPath(senderKey)
                .appendPath("message-delivery-receipts")
                .build();

        return UrlHelper.normalize(uri.toString());
    }

}
