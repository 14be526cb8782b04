/*
 * Reads the country from TelephonyManager on every call, with no caching; the result is an
 * upper-case code or null.
 */
package config;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Reads the device's country for PushConfig: the SIM country,
 * else the network country; null when the device has neither.
 */
public final class AppConfigReader {
    private AppConfigReader() {
    }

    public static String readCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return null;
        }
        String country = telephony.getSimCountryIso();
        // An empty SIM country counts as missing, and the network country is tried instead.
        if (country == null || country.isEmpty()) {
            country = telephony.getNetworkCountryIso();
        }
        // Upper-cased with Locale.US, so "kr" becomes "KR" whatever the device's locale rules are.
        return (country == null || country.isEmpty()) ? null : country.toUpperCase(Locale.US);
    }
}
