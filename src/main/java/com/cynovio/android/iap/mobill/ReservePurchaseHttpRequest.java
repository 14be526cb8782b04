/*
 * Builds the reservation URL from the base URL and the user ID, and the JSON body from the
 * ReservePurchaseRequest, once in the constructor; both are served unchanged. The request's
 * headers go to the MobillRequest base, while its extras are merged into the body.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reservation of a purchase before the store's purchase flow: POST
 * baseUrl/sdk/v2.1/reserve/{userId}. The body has the fields of the payment request, the
 * payload, and the request's extras.
 */
class ReservePurchaseHttpRequest extends MobillRequest {

    private final String body;
    private final URL url;

    ReservePurchaseHttpRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String userId, @NonNull ReservePurchaseRequest request) throws MalformedURLException, JSONException {
        super(appKey, request.getHeaders());

        Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("reserve")
                .appendPath(userId)
                .build();
        this.url = new URL(uri.toString());
        this.body = buildBody(request);
    }

    @NonNull
    private static String buildBody(@NonNull ReservePurchaseRequest request) throws JSONException {
        JSONObject payload = new JSONObject();

        // putOpt leaves out a key whose value is null, so request fields that were never set are
        // absent from the body rather than sent as null. userChannel always gets the same fixed
        // value.
        payload.putOpt("userChannel", "GF");
        payload.putOpt("productId", request.getProductId());
        payload.putOpt("productType", request.getProductType());
        payload.putOpt("price", request.getPrice());
        payload.putOpt("currency", request.getCurrencyCode());
        payload.putOpt("userKey", request.getUserId());
        payload.putOpt("location", request.getCountryCode());
        payload.putOpt("payload", request.getPayload());

        // Extras are written last with put. An extra named like a standard field, such as
        // "productId", replaces that field, and an extra with a null value removes it.
        Map<String, String> extras = request.getExtras();
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                payload.put(extra.getKey(), extra.getValue());
            }
        }

        return payload.toString();
    }

    @NonNull
    @Override
    public String getBody() {
        return this.body;
    }

    @NonNull
    @Override
    public URL getUrl() {
        return this.url;
    }
}
