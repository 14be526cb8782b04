package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;

import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;

import gamebase.push.ToastPushNullChecker;

public final class PushFacade {
    /**
     * This method has none of the Need* annotations, so it may be called before login.
     */
    static GamebaseNotificationOptions getPushNotificationOptions(Context context) {
        // Access goes through the null checker because toastPush stays null until initialization
        // succeeds.
        return ToastPushNullChecker.getNotificationOptions2(GamebaseCore.getInstance().getToastPush(), context);
    }

    /**
     * @ko
     * 사용하는 디바이스가 가지고 있는 푸시 정보를 가져옵니다.
     *
     * @param activity {@code Activity}
     * @param callback {@link PushConfiguration} 콜백 함수
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    static void getPushConfiguration(
            final Activity activity,
            final GamebaseDataCallback<PushConfiguration> callback) {
        // The activity is cached before the push call so that later getActivity() calls return
        // this activity.
        GamebaseCore.getInstance().setActivity(activity);
        ToastPushNullChecker.queryPush2(GamebaseCore.getInstance().getToastPush(), activity, callback);
    }

    /**
     * @ko 사용하는 디바이스가 가지고 있는 푸시 정보를 설정합니다.
     *
     * @param activity {@code Activity}
     * @param pushConfig {@link PushConfiguration} 푸시 설정 값
     * @param callback {@link GamebaseCallback} 콜백 함수
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    static void setPushConfiguration(
            final Activity activity,
            final PushConfiguration pushConfig,
            final GamebaseCallback callback) {
        GamebaseCore.getInstance().setActivity(activity);
        ToastPushNullChecker.registerPush2(GamebaseCore.getInstance().getToastPush(), activity, pushConfig, callback);
    }

    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    static void updatePushConfiguration(
            final Activity activity,
            final PushConfiguration pushConfig,
            final GamebaseNotificationOptions notificationOptions,
            final GamebaseCallback callback) {
        GamebaseCore.getInstance().setActivity(activity);
        ToastPushNullChecker.registerPushWithOptions(GamebaseCore.getInstance().getToastPush(), activity, pushConfig, notificationOptions, callback);
    }

    /**
     * @ko 디바이스 단위의 푸시 사용 여부 값을 얻어옵니다.
     *
     * @param context {@code Context}
     * @param callback {@link Boolean} 콜백 함수
     */
    static void getPushEnabled(
            final Context context,
            final GamebaseDataCallback<Boolean> callback) {
        ToastPushNullChecker.queryNotificationAllowed2(GamebaseCore.getInstance().getToastPush(), context, callback);
    }

    /**
     * @ko
     * 사용하는 디바이스가 가지고 있는 푸시 토큰 정보를 가져옵니다.
     *
     * @param activity {@code Activity}
     * @param callback {@link GamebasePushTokenInfo} 콜백 함수
     */
    @GamebaseCore.NeedActivityCache
    @GamebaseCore.NeedInitialized
    @GamebaseCore.NeedLoggedIn
    static void getPushToken(
            final Activity activity,
            final GamebaseDataCallback<GamebasePushTokenInfo> callback) {
        GamebaseCore.getInstance().setActivity(activity);
        ToastPushNullChecker.queryTokenInfo2(GamebaseCore.getInstance().getToastPush(), activity, callback);
    }
}
