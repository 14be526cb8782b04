/*
 * Base for push-type providers: subclasses name their type and deliver a token asynchronously
 * through a callback.
 */
package push;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class PushProvider {
    public final Context mContext;

    public abstract String getPushType();

    public abstract void requestToken(Context context, @NonNull TokenResultCallback callback);

    public PushProvider(Context context) {
        this.mContext = context;
    }
}
