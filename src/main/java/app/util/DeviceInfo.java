/*
 * Static accessors for device and network details: a random UUID, the ANDROID_ID with two listed
 * values turned into null, the OS release and model strings, and country and operator values read
 * from the TelephonyManager. Each telephony method looks up the system service again and returns
 * its value unchanged.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    public static String getUniqueId() {
        // Returns a new random UUID on every call, so it does not identify the device across
        // calls.
        return Utility.generateUuid();
    }

    @SuppressLint("ObsoleteSdkInt")
    public static String getValidAndroidId(Context context) {
        // A null ANDROID_ID passes through unchanged. Only the two exact strings below are
        // rejected.
        String androidId = DeviceInfo.getAndroidId(context);

        // 유효하지 않은 것으로 알려진 값은 null 처리
        if (androidId != null && "0000000000000000".equals(androidId)) {
            return null;
        }
        if (androidId != null && "9774d56d682e549c".equals(androidId)) {
            return null;
        }
        return androidId;
    }

    public static String getOsVersion() {
        // Build.VERSION.RELEASE is the user-visible version string, not the API level number.
        return Build.VERSION.RELEASE;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getNetworkCountryIso2(Context context) {
        // Each telephony getter below repeats this lookup-and-return pattern, making one
        // TelephonyManager query per call.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkCountryIso();
    }

    public static String getNetworkOperator2(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperator();
    }

    public static String getNetworkOperatorName2(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    public static String getSimCountryIso2(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimCountryIso();
    }

    public static String getSimOperator2(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimOperator();
    }

    public static String getSimOperatorName2(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getSimOperatorName();
    }
}
