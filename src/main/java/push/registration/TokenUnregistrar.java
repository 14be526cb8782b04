package push.registration;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.push.CynoVioPushException;

import push.PushConfig;
import push.PushInstance;
import push.PushResult;
import push.StringResultCallback;

import push.api.PushApiClient;
import push.api.ResultCallback;
import push.api.UnregisterRequest;

import thread.MainThreadRunner;

import eventlog.EventLogger;

/**
 * A class to deregister a push token from the push server.
 */
public final class TokenUnregistrar {

    private final Context context;
    private final PushInstance pushClient;
    private final StringResultCallback listener;

    /**
     * Create an instance.
     *
     * @param context        A context of the application package implementing this class.
     * @param pushClient     Push client
     * @param listener       Callback, Token information is passed as an argument when the operation is successful,
     *                       and the reason for failure is passed when it fails
     */
    public TokenUnregistrar(final Context context, final PushInstance pushClient, final StringResultCallback listener) {
        this.context = context;
        this.pushClient = pushClient;
        this.listener = listener;
    }

    private void logUnregister(final String command, final String userId, final String pushToken,
                               final String message, final Throwable throwable) {
        EventLogger.logError(context, command, message, pushClient.getPushType(), userId, pushToken, null, throwable);
    }

    /**
     * The listener always runs on the main thread, whatever the outcome.
     */
    private void notifyResult(final PushResult result, final String pushToken) {
        MainThreadRunner.post(new Runnable() {

            @Override public void run() {
                listener.onResult(result, pushToken);
            }
        });
    }

    /**
     * Start the operation to deregister the token.
     */
    public void unregister() {
        final PushConfig config = pushClient.getConfig();

        // When there is no local token, the listener gets code 0 and a null token with no server
        // call. Repeated unregister calls therefore end here.
        if (TextUtils.isEmpty(pushClient.getPushToken())) {
            final PushResult result = new PushResult(0, "Already a token has been unregistered.");
            notifyResult(result, null);
            return;
        }

        pushClient.getExtra();
        final String pushToken =  pushClient.getPushToken();

        final UnregisterRequest request = new UnregisterRequest(pushClient.getPushType(), pushToken);
        final PushApiClient apiClient = new PushApiClient(context, config.getServiceZone());

        apiClient.unregister(config.getAppKey(), request, new ResultCallback<String>() {

            @Override
            public void onFailure(CynoVioPushException exception) {
                // Every server failure maps to 104; unlike the query path, 40401 is not
                // distinguished.
                int failureCode = 104;

                PushResult result = new PushResult(failureCode, exception.getMessage(), exception);
                // The failure is logged with its exception before the listener is notified.
                logUnregister("UNREGISTER", pushClient.getUserId(), pushToken, "Failed to unregister token.", exception);
                notifyResult(result, null);
            }

            @Override
            public void onSuccess(final String pushToken) {
                notifyResult(PushResult.successResult(), pushToken);
            }
        });
    }
}
