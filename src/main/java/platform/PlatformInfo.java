/*
 * Reports the device platform for logs through static getters: a fixed platform name, plus the OS
 * release string and model read from android.os.Build.
 */
package platform;

import android.os.Build;

/**
 * The device's platform as logs report it.
 */
public final class PlatformInfo {

    private PlatformInfo() {
    }

    public static String getPlatformName() {
        return "Android";
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
