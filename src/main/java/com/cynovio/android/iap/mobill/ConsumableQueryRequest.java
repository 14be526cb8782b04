/*
 * Builds the URL and JSON body of the consumable-purchases query once, in the constructor, and
 * then serves both unchanged through getUrl and getBody. The app key and the query's extras go to
 * the MobillRequest base.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of the user's purchases not yet consumed: POST baseUrl/sdk/v2.1/consumable/{userId}.
 */
class ConsumableQueryRequest extends MobillRequest {

    private final String body;
    private final URL url;

    ConsumableQueryRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String userId, @NonNull ConsumableQuery query) throws MalformedURLException, JSONException {
        super(appKey, query.getExtras());

        // appendPath encodes the user ID as one segment, so characters such as "/" or "?" cannot
        // change the path. The body's userKey comes from the query, not from this parameter.
        Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("consumable")
                .appendPath(userId)
                .build();
        // A malformed result throws MalformedURLException from the constructor, so no request
        // object exists without a valid URL.
        this.url = new URL(uri.toString());
        this.body = new JSONObject()
                .put("userKey", query.getUserId())
                .put("flag", query.isFlag())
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
