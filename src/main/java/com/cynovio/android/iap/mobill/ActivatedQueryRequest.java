/*
 * Builds the URL and JSON body of the activated-purchases query once, in the constructor, and then
 * serves both unchanged through getUrl and getBody. The app key and the query's extras go to the
 * MobillRequest base.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of the user's purchases that are active (subscriptions): POST baseUrl/sdk/v2.1/activated/{userId}.
 */
class ActivatedQueryRequest extends MobillRequest {

    private final String body;
    private final URL url;

    ActivatedQueryRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String userId, @NonNull ActivatedQuery query) throws MalformedURLException, JSONException {
        super(appKey, query.getExtras());

        // appendPath encodes each segment, so a user ID such as "a/b" stays one segment, "a%2Fb".
        // The path takes the userId parameter, while the body's userKey comes from the query, and
        // the two are not compared.
        Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("activated")
                .appendPath(userId)
                .build();
        // new URL throws MalformedURLException when the built text is not a valid URL, so a bad
        // base URL stops construction.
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
