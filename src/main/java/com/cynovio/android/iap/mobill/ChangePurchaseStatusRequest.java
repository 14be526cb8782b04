/*
 * Builds a request to a fixed payment "change" endpoint. Its URL and JSON body are computed once
 * in the constructor, so the getters return the same values on every call.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePurchaseStatusRequest extends MobillRequest {
    private final URL url;
    private final String body;

    ChangePurchaseStatusRequest(@NonNull URL baseUrl, @NonNull String appKey,
                                @NonNull ChangePurchaseStatusParams params)
            throws MalformedURLException, JSONException {
        super(appKey, params.getHeaders());

        // Path segments are appended after whatever path the base URL already has, so a base path
        // of /api yields /api/sdk/v2.1/payments/change.
        Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("payments")
                .appendPath("change")
                .build();
        this.url = new URL(uri.toString());
        this.body = buildBody(params);
    }

    private String buildBody(ChangePurchaseStatusParams params) throws JSONException {
        JSONObject body = new JSONObject();

        // putOpt skips null values, so a missing access token or status is left out of the body
        // rather than sent as null.
        body.putOpt("accessToken", params.getAccessToken());
        body.putOpt("status", params.getStatus());

        return body.toString();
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
