/*
 * Supplies the FCM push token. requestToken asks Firebase Messaging for the app's registration
 * token and passes either the token or a failure result to the caller's callback.
 */
package push;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Token source of the FCM push type: the registration token of Firebase Cloud Messaging. A
 * failure to get one is reported as code 101.
 */
final class FcmPushProvider extends PushProvider {
    private static final String TAG = "CynoVioFcmProvider";

    FcmPushProvider(Context context) {
        super(context);
    }

    @Override
    public String getPushType() {
        return "FCM";
    }

    @Override
    public void requestToken(Context context, @NonNull final TokenResultCallback callback) {
        // The listener is called later, once Firebase's task completes, so requestToken returns
        // before any result reaches the callback.
        FirebaseMessaging.getInstance(context).getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    callback.onResult(PushResult.successResult(), task.getResult());
                } else {
                    PushLog.warningWithCause(TAG, "Failed to get an FCM token.", task.getException());
                    // On failure a warning is logged and the callback gets a null token with code
                    // 101, carrying the task's exception as the cause.
                    callback.onResult(new PushResult(101, "Failed to get an FCM token.", task.getException()), null);
                }
            }
        });
    }
}
