/*
 * Callback receiving a push result and the push user, if any.
 */
package push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface DeviceResultCallback {
    void onResult(@NonNull PushResult result, @Nullable PushUser pushUser);
}
