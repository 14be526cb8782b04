/*
 * Callback receiving a push result and an optional string value.
 */
package push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface StringResultCallback {
    void onResult(@NonNull PushResult result, @Nullable String string);
}
