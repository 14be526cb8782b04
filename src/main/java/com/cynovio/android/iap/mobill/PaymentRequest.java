/*
 * Builds a signed POST that reports a purchase with its price to sdk/v2.1/payment/{sso} under the
 * base URL. The request's extras are sent as HTTP headers through MobillRequest. The request's own
 * getHeaders map, by contrast, is merged into the JSON body. The URL and body are fixed in the
 * constructor.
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

class PaymentRequest extends MobillRequest {

    private final String body;
    private final URL url;

    PaymentRequest(@NonNull URL baseUri, @NonNull String appKey, @NonNull String sso, @NonNull VerifyPurchaseWithPriceRequest request) throws MalformedURLException, JSONException {
        super(appKey, request.getExtras());

        Uri.Builder uriBuilder = buildUri(baseUri,sso);

        this.url = new URL(uriBuilder.build().toString());
        this.body = buildBody(request);
    }

    @SuppressWarnings("SameParameterValue")
    @NonNull
    private static Uri.Builder buildUri(@NonNull URL baseUri, @NonNull String sso) {
        // appendPath percent-encodes sso, so a slash inside it stays within one segment instead of
        // adding a path level.
        return Uri.parse(baseUri.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("payment")
                .appendPath(sso);
    }

    @NonNull
    private static String buildBody(@NonNull VerifyPurchaseWithPriceRequest request) throws JSONException {
        JSONObject payload = new JSONObject();

        // A constant channel value; the remaining fields come from the request, and putOpt leaves
        // out any that are null.
        payload.putOpt("userChannel", "GF");
        payload.putOpt("productId", request.getProductId());
        payload.putOpt("price", request.getPrice());
        payload.putOpt("currency", request.getCurrencyCode());
        payload.putOpt("userKey", request.getUserId());
        payload.putOpt("location", request.getCountryCode());

        // The purchase data is sent under "receipt" and the payment sequence under "signature".
        payload.putOpt("receipt", request.getPurchaseData());
        payload.putOpt("signature", request.getPaymentSequence());

        // These entries are written after the fixed fields, so a key with the same name replaces
        // the computed value. For example, a "price" entry overrides request.getPrice().
        Map<String, String> headers = request.getHeaders();
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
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
