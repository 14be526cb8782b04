/*
 * Reads the carrier name and SIM country through TelephonyManager, returning null from each getter
 * when the service is unavailable.
 */
package telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Carrier and country of the SIM, when there is one.
 */
public final class SimInfo {

    private SimInfo() {
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getCarrier(Context context) {
        TelephonyManager manager = telephony(context);
        // This is the operator name of the registered network, and null only when no
        // TelephonyManager is available.
        return manager != null ? manager.getNetworkOperatorName() : null;
    }

    public static String getCountryCode(Context context) {
        TelephonyManager manager = telephony(context);
        // This is the SIM's ISO country code, as reported by the platform.
        return manager != null ? manager.getSimCountryIso() : null;
    }
}
