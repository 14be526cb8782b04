package push.registration;

import android.content.Context;
import android.text.TextUtils;

import com.cynovio.android.push.CynoVioPushException;

import push.DeviceResultCallback;
import push.PushConfig;
import push.PushInstance;
import push.PushResult;
import push.PushUser;

import push.api.PushApiClient;
import push.api.ResultCallback;
import push.api.TokenInfo;

import thread.MainThreadRunner;

import eventlog.EventLogger;

/**
 * A class to inquire token information from the push server.
 */
public final class TokenInfoQuery {

    private final Context context;
    private final PushInstance pushClient;
    private final DeviceResultCallback listener;

    /**
     * Create an instance.
     *
     * @param context  A context of the application package implementing this class.
     * @param pushClient Push client
     * @param listener Callback, if the operation is successful, the information of the token is passed as the argument,
     *                 and if it fails, the reason for the failure is passed
     */
    public TokenInfoQuery(final Context context, final PushInstance pushClient, final DeviceResultCallback listener) {
        this.context = context;
        this.pushClient = pushClient;
        this.listener = listener;
    }

    private void logQuery(final String userId, final String pushToken, final String message) {
        EventLogger.logError(context, "QUERY", message, pushClient.getPushType(), userId, pushToken, null, null);
    }

    /**
     * The listener always runs on the main thread, for both success and failure.
     */
    private void notifyResult(final PushResult result, final PushUser user) {
        MainThreadRunner.post(new Runnable() {
            @Override public void run() {
                if (listener != null) {
                    listener.onResult(result, user);
                }
            }
        });
    }

    /**
     * Start the operation to get the token information.
     */
    public void query() {
        final PushConfig config = pushClient.getConfig();
        final String providerType = pushClient.getPushType();


        // A missing local token is reported as 105 without a server call. This is the same code a
        // 40401 response produces.
        if (TextUtils.isEmpty(pushClient.getPushToken())) {
            final PushResult result = new PushResult(105, "Token has never been registered.");
            notifyResult(result, null);
            return;
        }

        pushClient.getExtra();
        final String pushToken =  pushClient.getPushToken();

        final TokenInfo tokenInfo = new TokenInfo(pushToken, providerType);
        final PushApiClient apiClient = new PushApiClient(context, config.getServiceZone());

        apiClient.query(config.getAppKey(), tokenInfo, new ResultCallback<PushUser>() {

            @Override
            public void onFailure(CynoVioPushException exception) {
                // A 40401 value from exception.getCode() becomes 105; anything else is 104. Failures are
                // logged with the current user id before notifying, while success is not logged.
                int failureCode = 104;
                if (exception.getCode() == 40401) {
                    failureCode = 105;
                }
                logQuery(pushClient.getUserId(), pushToken, "Failed to get tokeninfo.");

                PushResult result = new PushResult(failureCode, exception.getMessage(), exception);
                notifyResult(result, null);
            }

            @Override
            public void onSuccess(PushUser user) {
                notifyResult(PushResult.successResult(), user);
            }
        });
    }
}
