/*
 * Keeps the purchase server's base URL in one static field. setBaseUrl writes it and build reads
 * it for each request.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.MalformedURLException;
import java.net.URL;

import core.ServiceZone;

/**
 * Base URL of the Mobill purchase server. It comes only from the setting made through
 * {@link MobillServer#setUrl(String)} (the SDK sets it from its configuration); with none set, every request
 * fails with a MalformedURLException, which the client reports as an unknown error.
 */
class MobillUrls {
    /**
     * volatile, so a URL set on one thread is seen by requests built on another.
     */
    private static volatile URL baseUrl;

    static void setBaseUrl(@Nullable String url) throws MalformedURLException {
        // A malformed string throws before the assignment, so the previous URL stays in place.
        baseUrl = url == null ? null : new URL(url);
    }

    @NonNull
    static URL build(@NonNull ServiceZone zone, boolean overseas) throws MalformedURLException {
        URL url = baseUrl;
        if (url == null) {
            throw new MalformedURLException("No purchase server URL is set for the zone " + zone + ".");
        }
        return url;
    }
}
