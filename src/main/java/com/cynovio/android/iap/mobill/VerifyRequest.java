/*
 * Builds a signed POST that verifies a purchase at sdk/v2.1/verify/{sso} under the base URL. The
 * request's extras go out as HTTP headers through MobillRequest, while its getHeaders map is
 * merged into the JSON body. The URL and body are computed once in the constructor.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class VerifyRequest extends MobillRequest {

    private final String body;
    private final URL url;

    VerifyRequest(@NonNull URL baseUri, @NonNull String appKey, @NonNull String sso, @NonNull VerifyPurchaseRequest request) throws MalformedURLException, JSONException {
        super(appKey, request.getExtras());

        Uri.Builder uriBuilder = buildUri(baseUri,sso);

        this.url = new URL(uriBuilder.build().toString());
        this.body = buildBody(request);
    }

    @SuppressWarnings("SameParameterValue")
    @NonNull
    private static Uri.Builder buildUri(@NonNull URL baseUri, @NonNull String sso) {
        // sso is encoded as a single path segment, so a slash in it does not add a level.
        return Uri.parse(baseUri.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("verify")
                .appendPath(sso);
    }

    @NonNull
    private static String buildBody(@NonNull VerifyPurchaseRequest request) throws JSONException {
        JSONObject payload = new JSONObject();

        // Same fixed channel value as PaymentRequest; putOpt leaves out any null fields.
        payload.putOpt("userChannel", "GF");
        payload.putOpt("productId", request.getProductId());
        payload.putOpt("paymentSeq", request.getPaymentSequence());

        // The purchase data is sent under "receipt" and the request's payload under "signature".
        payload.putOpt("receipt", request.getPurchaseData());
        payload.putOpt("signature", request.getPayload());

        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                // Written after the fixed fields, so a same-named key replaces them. For example,
                // a "paymentSeq" entry overrides getPaymentSequence.
                payload.put(key, headers.get(key));
            }
        }

        return payload.toString();
    }

    @Override
    @NonNull
    public String getBody() {
        return this.body;
    }

    @NonNull
    @Override
    public URL getUrl() {
        return this.url;
    }

}
