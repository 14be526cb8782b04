package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Identifiers sent with every log: a device id kept in the app's preferences, an id for this
 * launch of the process, and the user id the app has set in {@link SdkInfo}.
 */
public final class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    /**
     * New at every process start; the same for the whole launch.
     */
    private final String launchId = UUID.randomUUID().toString();
    private volatile String deviceId;

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so two first calls cannot make and store two different ids. Later calls return
     * the kept id without reading preferences; it lasts until app data is cleared.
     */
    public synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences preferences =
                    context.getSharedPreferences("com.cynovio.core.device", Context.MODE_PRIVATE);
            deviceId = preferences.getString("deviceId", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                preferences.edit().putString("deviceId", deviceId).apply();
            }
        }
        return deviceId;
    }

    public String getLaunchId() {
        return launchId;
    }

    public String getUserId() {
        return SdkInfo.getUserId();
    }
}
