/*
 * Builds the subscription status request once: a fixed URL, and a JSON body naming the user and
 * whether expired subscriptions are wanted. The request's headers go to the MobillRequest base.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of the user's subscription statuses: POST baseUrl/sdk/v2.1/subscriptions/status.
 */
class SubscriptionStatusHttpRequest extends MobillRequest {

    private final String body;
    private final URL url;

    SubscriptionStatusHttpRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull SubscriptionStatusRequest request) throws MalformedURLException, JSONException {
        super(appKey, request.getHeaders());

        // Unlike the other queries, the user ID is not part of the path, so the body's userKey
        // alone names the user.
        Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("subscriptions")
                .appendPath("status")
                .build();
        this.url = new URL(uri.toString());
        // If getUserId returns null, put removes the key, so the body carries only the
        // expired-subscriptions flag.
        this.body = new JSONObject()
                .put("userKey", request.getUserId())
                .put("includeExpiredSubscriptions", request.isIncludeExpiredSubscriptions())
                .toString();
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
