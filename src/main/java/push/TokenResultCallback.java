/*
 * Callback receiving a push result and the push token, if any.
 */
package push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface TokenResultCallback {
    void onResult(@NonNull PushResult result, @Nullable String pushToken);
}
