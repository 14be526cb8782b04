/*
 * The public way to set the purchase server address; it only forwards to MobillUrls, which parses
 * and keeps the URL.
 */
package com.cynovio.android.iap.mobill;

import java.net.MalformedURLException;

/**
 * The setting of the purchase server's base URL.
 */
public final class MobillServer {
    private MobillServer() {
    }

    /**
     * Sets the base URL of every later Mobill request; null clears it.
     */
    public static void setUrl(String url) throws MalformedURLException {
        MobillUrls.setBaseUrl(url);
    }
}
