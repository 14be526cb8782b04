package push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.listener.PushListener;

import thread.MainThreadRunner;
import common.StringUtils;
import core.LocalBroadcaster;
import app.core.SdkInfo;
import eventlog.EventLogger;
import app.push.callback.PushMessageReceivedListener;
import push.registration.TokenRegistrar;
import storage.PushStorage;

/**
 * PushManager class
 * <p>
 * PushManager always use default push instance.
 */
public final class PushManager {
    private static PushInstance pushInstance;
    /**
     * Re-registers the token under the new user id, but only after registerAgreement has succeeded
     * at least once.
     */
    private static final BroadcastReceiver userIdChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull final Context context, @NonNull Intent intent) {
            // SdkInfo 인스턴스에서 사용자 ID 정보를 가져온다.
            final String newUserId = SdkInfo.getUserId();

            // Takes the same lock as the static synchronized methods, so pushInstance cannot be
            // swapped during the update.
            synchronized (PushManager.class) {

                // 설정 초기화 전이면 무시한다.
                if (pushInstance == null) {
                    return;
                }

                // push instance 의 사용자 ID 를 변경한다.
                pushInstance.setUserId(newUserId);

                PushLog.debug(TAG, "User id has been changed : " + newUserId);

                // Only the in-memory id is updated for an empty id or before any registration;
                // nothing is sent to the server.
                if (!userIdRegistered || TextUtils.isEmpty(newUserId)) {
                    return;
                }

                pushInstance.getExtra();
                new TokenRegistrar(context, pushInstance, null, new UserResultCallback() {
                    @Override
                    public void onResult(@NonNull PushResult result, @Nullable PushUser pushUser) {
                        if (result.isSuccess()) {
                            // The stored user id is updated only after the server accepts the
                            // change.
                            PushStorage.getInstance(context).setUserId(newUserId);
                        } else {
                            EventLogger.logFailure(context, "REGISTER", "Failed  to update token by changed user id event", null, result.getCause());
                        }
                    }
                }).register();
            }
        }
    };

    /**
     * Tag passed to every PushLog call in this class.
     */
    private static final String TAG = "CynoVioPush";
    /**
     * Whether user id has been registered.
     */
    private static boolean userIdRegistered;

    /**
     * Initialize. (Default Instance)<br>
     * A default instance is created.<br>
     * If you want to create an instance without becoming the default, use {@link PushInstance#create(String, PushConfig)}.<br>
     *
     * @param pushType   Push type
     * @param pushConfig Push config
     */
    public static synchronized void initialize(@NonNull String pushType, @NonNull PushConfig pushConfig) {
        // Invalid configuration is logged and ignored rather than thrown, so earlier state stays
        // in place.
        if (StringUtils.isEmpty(pushConfig.getAppKey()) || pushConfig.getServiceZone() == null
                || StringUtils.isEmpty(pushConfig.getCountry()) || StringUtils.isEmpty(pushConfig.getLanguage())) {
            PushLog.info(TAG, "Invalid configuration.");
            return;
        }

        // The application context is kept when available, so storage and the receiver do not hold
        // onto an activity.
        Context context = pushConfig.getContext();
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }

        PushStorage manager = PushStorage.getInstance(context);

        manager.setAppKey(pushConfig.getAppKey());
        manager.setServiceZone(pushConfig.getServiceZone());
        manager.setCountry(pushConfig.getCountry());
        manager.setLanguage(pushConfig.getLanguage());

        // The receiver is registered only on the first successful initialize; later calls just
        // demote the previous default instance.
        if (pushInstance == null) {
            final IntentFilter intentFilter = new IntentFilter("com.cynovio.core.USER_ID_CHANGED");
            LocalBroadcaster.getInstance(context).registerReceiver(userIdChangedReceiver, intentFilter);
        } else {
            pushInstance.setDefault(false);
        }

        // PushInstance.create throws if a default instance already exists for this app key, so the
        // old one must be demoted first.
        pushInstance = PushInstance.create(pushType, pushConfig);
        pushInstance.setDefault(true);

        /* Restore user id */
        pushInstance.setUserId(SdkInfo.getUserId());
    }

    /**
     * Resets userIdRegistered only when the id actually changes, so the next registerAgreement has
     * to register again. Callers must already have checked that pushInstance is not null.
     */
    private static void changeUserId(@Nullable String newUserId) {
        if (!TextUtils.equals(newUserId, pushInstance.getUserId())) {
            pushInstance.setUserId(newUserId);
            userIdRegistered = false;
        }
    }

    /**
     * Request a token (Default Instance)
     *
     * @param context  The context to register the device
     * @param callback The callback to receive the result
     */
    public static synchronized void requestDeviceToken(@NonNull final Context context, @Nullable final DeviceResultCallback callback) {
        if (pushInstance == null) {
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    // The callback is nullable, so it is invoked only when present.
                    if (callback != null) {
                        callback.onResult(PushResult.notInitializedResult(), null);
                    }
                }
            });

            return;
        }

        String newUserId = SdkInfo.getUserId();
        changeUserId(newUserId);

        pushInstance.requestDeviceToken(context, callback);
    }

    /**
     * Registers user id to push server. (Default Instance)<br>
     *
     * @param context   The context to register the user id
     * @param agreement The agreement object
     * @param callback  The callback to receive the result
     */
    public static synchronized void registerAgreement(@NonNull final Context context, @NonNull final NotificationAgreement agreement, @Nullable final UserResultCallback callback) {
        if (pushInstance == null) {
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onResult(PushResult.notInitializedResult(), null);
                    }
                }
            });

            return;
        }

        String newUserId = SdkInfo.getUserId();
        changeUserId(newUserId);

        // The wrapper marks the user id as registered and stores it before passing the result on
        // to the caller.
        pushInstance.updateAgreement(context, agreement, new UserResultCallback() {
            @Override
            public void onResult(@NonNull PushResult result, @Nullable final PushUser pushUser) {
                if (result.isSuccess() && pushUser != null) {
                    userIdRegistered = true;
                    pushInstance.getExtra();
                    PushStorage.getInstance(context).setUserId(pushUser.getUserId());
                }
                if (callback != null) {
                    callback.onResult(result, pushUser);
                }
            }
        });
    }

    /**
     * Sets a receive message listener. (Default Instance)
     *
     * @param receiveMessageListener The receive message listener
     */
    public static void setReceiveMessageListener(@NonNull PushMessageReceivedListener receiveMessageListener) {
        com.cynovio.android.push.listener.PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_MESSAGE, receiveMessageListener);
    }

    /**
     * Unregister push. (Default Instance)
     *
     * @param context  The context to clear registration data
     * @param callback The callback to receive the result
     */
    public static synchronized void unregister(@NonNull final Context context, @Nullable final StringResultCallback callback) {
        if (pushInstance == null) {
            MainThreadRunner.post(new Runnable() {
                @Override
                public void run() {
                    final PushResult result = PushResult.notInitializedResult();
                    if (callback != null) {
                        callback.onResult(result, null);
                    }
                }
            });

            return;
        }

        String newUserId = SdkInfo.getUserId();
        changeUserId(newUserId);

        pushInstance.deregister(context, new StringResultCallback() {
            @Override
            public void onResult(@NonNull PushResult result, @Nullable String push) {
                if (result.isSuccess() && push != null) {
                    pushInstance.getExtra();
                }

                // Cleared whatever the outcome, so the user-id broadcast no longer triggers
                // re-registration.
                userIdRegistered = false;
                if (callback != null) {
                    callback.onResult(result, push);
                }
            }
        });
    }

}
