/*
 * Builds the URL of the product query once, in the constructor. The app key and the status's
 * extras go to the MobillBaseRequest base.
 */
package com.cynovio.android.iap.mobill;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Query of the app's products: GET baseUrl/sdk/v2.1/products/{userId}?activated=true|false.
 */
class ProductDetailsRequest extends MobillBaseRequest {

    private final URL url;

    ProductDetailsRequest(@NonNull URL baseUrl, @NonNull String appKey, @NonNull String userId, @NonNull ActivatedStatus status) throws MalformedURLException {
        super(appKey, status.getExtras());

        Uri uri = Uri.parse(baseUrl.toString()).buildUpon()
                .appendPath("sdk")
                .appendPath("v2.1")
                .appendPath("products")
                .appendPath(userId)
                .appendQueryParameter("activated", String.valueOf(status.isActivated()))
                .build();
        this.url = new URL(uri.toString());
    }

    @NonNull
    @Override
    public URL getUrl() {
        return this.url;
    }
}
