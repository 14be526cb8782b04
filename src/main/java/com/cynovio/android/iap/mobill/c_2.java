package com.cynovio.android.iap.mobill;

import java.net.MalformedURLException;

/**
 * The setting of the purchase server's base URL, under the name the SDK calls it by.
 */
public final class c_2 {
    private c_2() {
    }

    /**
     * Sets the base URL of every later Mobill request; null clears it.
     */
    public static void b(String url) throws MalformedURLException {
        // Passes the value through unchanged, null included; a MalformedURLException reaches the
        // caller.
        MobillUrls.setBaseUrl(url);
    }
}
