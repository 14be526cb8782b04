package device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device id sent with a push token: the Android id, else a random id kept in the app's
 * preferences so that it stays the same across launches.
 */
public final class DeviceIdProvider {
    private DeviceIdProvider() {
    }

    /**
     * synchronized so that two first calls cannot create and store two different ids.
     */
    public static synchronized String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty Android id falls back to the stored id.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences preferences = context.getSharedPreferences("cynovio.device", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // apply() writes in the background. The in-memory preferences already return this id
            // to the next call.
            preferences.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }
}
