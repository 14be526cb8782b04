/*
 * Null-guards each call into a GamebaseToastPush bridge: every static method checks its arguments
 * in a fixed order, reports the first missing one, and otherwise delegates unchanged. A missing
 * required callback can only be logged as a warning. A missing activity, context, configuration or
 * options value is reported as a GamebaseError with code 3 and an appended message. A null bridge
 * is reported with code 1, or logged as NOT_INITIALIZED for notification options. Value-returning
 * queries pair the error with null or false. The class holds no state.
 */
package gamebase.push;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush;

public class ToastPushNullChecker
{

    @Nullable
    public static GamebaseNotificationOptions getNotificationOptions2(@Nullable GamebaseToastPush bridge, @Nullable Context context)
    {
        if (context == null)
        {
            Logger.w("GamebaseToastPushNullChecker", "getNotificationOptions() failed : context is null");
            return null;
        }
        if (bridge == null)
        {
            Logger.w("GamebaseToastPushNullChecker", "getNotificationOptions() failed : NOT_INITIALIZED");
            return null;
        }

        // An Activity is replaced by its application context before reaching the bridge, so the
        // bridge never receives the Activity itself; any other Context is passed as given.
        return bridge.getNotificationOptions(context instanceof Activity ? context.getApplicationContext() : context);
    }

    public static void queryPush2(@Nullable GamebaseToastPush bridge, @Nullable Activity activity, @Nullable GamebaseDataCallback<PushConfiguration> callback)
    {
        // The callback is checked first because without it no later failure could be reported.
        if (callback == null)
        {
            Logger.w("GamebaseToastPushNullChecker", "queryPush() failed : callback is null");
            return;
        }
        if (activity == null)
        {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, "queryPush() failed : activity is null"
            ));
            return;
        }
        // The bridge is checked after the arguments, so with both activity and bridge null the
        // caller gets the code 3 "activity is null" error rather than code 1.
        if (bridge == null)
        {
            callback.onCallback(null, GamebaseError.newError(
                "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 1
            ));
            return;
        }

        bridge.queryPush(activity, callback);
    }

    /**
     * Here the callback is optional: each failure is delivered only if a callback exists and is
     * otherwise dropped silently. The checks run in the order activity, pushConfiguration, then
     * bridge.
     */
    public static void registerPush2(@Nullable GamebaseToastPush bridge, @Nullable Activity activity, @Nullable PushConfiguration pushConfiguration, @Nullable GamebaseCallback callback)
    {
        if (activity == null)
        {
            if (callback != null)
            {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, "registerPush() failed : activity is null"
                ));
            }
            return;
        }
        if (pushConfiguration == null)
        {
            if (callback != null)
            {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, "registerPush() failed : pushConfiguration is null"
                ));
            }
            return;
        }
        if (bridge == null)
        {
            if (callback != null)
            {
                callback.onCallback(GamebaseError.newError(
                    "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 1
                ));
            }
            return;
        }

        // Registers without notification options by passing null; use registerPushWithOptions to
        // supply them.
        bridge.registerPush(activity, pushConfiguration, null, callback);
    }

    public static void registerPushWithOptions(@Nullable GamebaseToastPush bridge, @Nullable Activity activity, @Nullable PushConfiguration pushConfiguration, @Nullable GamebaseNotificationOptions notificationOptions, @Nullable GamebaseCallback callback)
    {
        if (activity == null)
        {
            if (callback != null)
            {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, "registerPush() failed : activity is null"
                ));
            }
            return;
        }
        if (pushConfiguration == null)
        {
            if (callback != null)
            {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, "registerPush() failed : pushConfiguration is null"
                ));
            }
            return;
        }
        // Unlike registerPush2, options are required here, and a null value is reported instead of
        // being passed on.
        if (notificationOptions == null)
        {
            if (callback != null)
            {
                callback.onCallback(GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, "registerPush() failed : notificationOptions is null"
                ));
            }
            return;
        }
        if (bridge == null)
        {
            if (callback != null)
            {
                callback.onCallback(GamebaseError.newError(
                    "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 1
                ));
            }
            return;
        }

        bridge.registerPush(activity, pushConfiguration, notificationOptions, callback);
    }

    public static void queryNotificationAllowed2(@Nullable GamebaseToastPush bridge, @Nullable Context context, @Nullable GamebaseDataCallback<Boolean> callback)
    {
        if (callback == null)
        {
            Logger.w("GamebaseToastPushNullChecker", "queryNotificationAllowed() failed : callback is null");
            return;
        }
        if (context == null)
        {
            // Failures report false as the value, so callers must check the error before trusting
            // false.
            callback.onCallback(false, GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, "queryNotificationAllowed() failed : context is null"
            ));
            return;
        }
        if (bridge == null)
        {
            callback.onCallback(false, GamebaseError.newError(
                "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 1
            ));
            return;
        }

        bridge.queryNotificationAllowed(context, callback);
    }

    public static void queryTokenInfo2(@Nullable GamebaseToastPush bridge, @Nullable Activity activity, @Nullable GamebaseDataCallback<GamebasePushTokenInfo> callback)
    {
        if (callback == null)
        {
            Logger.w("GamebaseToastPushNullChecker", "queryTokenInfo() failed : callback is null");
            return;
        }
        if (activity == null)
        {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 3, "queryTokenInfo() failed : activity is null"
            ));
            return;
        }
        if (bridge == null)
        {
            // As in queryPush2, the code 1 error is only reached after the callback and activity
            // checks pass.
            callback.onCallback(null, GamebaseError.newError(
                "com.pridalio.android.gamebase.toastpush.GamebaseToastPushNullChecker", 1
            ));
            return;
        }

        bridge.queryTokenInfo(activity, callback);
    }
}
