/*
 * Owns one push adapter, picked by the push type. initialize loads it through PushProvider,
 * initializes it with the settings and keeps it only when that returns no error. The query and
 * register calls forward to the kept adapter and answer NOT_INITIALIZED while there is none, so
 * initialize must succeed first. Every token registration, failed or not, goes to each added
 * PushRegisterListener and then to the caller's callback.
 */
package com.pridalio.android.gamebase.toastpush

import android.app.Activity
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ReflectionException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.GamebaseToastPushable
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.PushProvider
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The core SDK's push module: created by GamebaseCore at initialize with the push type and the
 * launching's push settings, it loads the push adapter for the type and hands the facade's push
 * calls (through ToastPushNullChecker) to it.
 */
class GamebaseToastPush(
    private val pushType: String,
    private val settings: GamebaseToastPushInitSettings
) {
    /**
     * Set only by a successful initialize; a failed later initialize leaves an earlier adapter in
     * place.
     */
    private var pushable: GamebaseToastPushable? = null
    /**
     * A set, so adding the same listener twice notifies it once; it also tolerates adds while
     * notifyRegistered iterates.
     */
    private val listeners = CopyOnWriteArraySet<PushRegisterListener>()

    /** Loads and initializes the adapter; null on success, else why push is not usable. */
    fun initialize(activity: Activity): GamebaseException? {
        Logger.d(TAG, "initialize($pushType)")
        val adapter = try {
            PushProvider.newToastPushable(pushType)
        } catch (e: ReflectionException) {
            // An adapter that cannot be created is reported as PUSH_UNKNOWN_ERROR with the cause
            // attached, and pushable stays unchanged.
            return GamebaseError.newError(DOMAIN, GamebaseError.PUSH_UNKNOWN_ERROR, e)
        }
        val error = adapter.initialize(activity, settings)
        if (error == null) {
            pushable = adapter
            // The notification channel is created only once the adapter is kept, and from the
            // application context rather than the activity.
            adapter.createNotificationChannel(activity.applicationContext)
        }
        return error
    }

    fun addListener(listener: PushRegisterListener) {
        listeners.add(listener)
    }

    fun release() {
        // Only the listeners are dropped; the adapter stays, so the forwarding calls keep working.
        listeners.clear()
    }

    /**
     * Null while no adapter is kept.
     */
    fun getNotificationOptions(context: Context): GamebaseNotificationOptions? =
        pushable?.getNotificationOptions(context)

    fun queryPush(activity: Activity, callback: GamebaseDataCallback<PushConfiguration>) {
        // Returning with the callback's Unit result exits early, so the callback runs once with
        // the error.
        val adapter = pushable ?: return callback.onCallback(null, notInitialized())
        adapter.queryPush(activity) { configuration, e -> callback.onCallback(configuration, e) }
    }

    fun registerPush(
        activity: Activity,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        callback: GamebaseCallback?
    ) {
        // Even without an adapter, the listeners hear of the failed registration before the
        // callback does.
        val adapter = pushable ?: return notifyRegistered(pushConfiguration, notificationOptions, notInitialized(), callback)
        adapter.registerToken(activity, pushConfiguration, notificationOptions) { e ->
            notifyRegistered(pushConfiguration, notificationOptions, e, callback)
        }
    }

    /** Whether the user lets this app show notifications (the system setting). */
    fun queryNotificationAllowed(context: Context, callback: GamebaseDataCallback<Boolean>) {
        // Needs no adapter and never reports an error.
        callback.onCallback(NotificationManagerCompat.from(context).areNotificationsEnabled(), null)
    }

    fun queryTokenInfo(activity: Activity, callback: GamebaseDataCallback<GamebasePushTokenInfo>) {
        val adapter = pushable ?: return callback.onCallback(null, notInitialized())
        adapter.queryTokenInfo(activity) { tokenInfo, e -> callback.onCallback(tokenInfo, e) }
    }

    private fun notifyRegistered(
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        e: GamebaseException?,
        callback: GamebaseCallback?
    ) {
        // Listeners are told before the caller's callback, each with the init settings.
        listeners.forEach { it.onPushRegister(settings, pushConfiguration, notificationOptions, e) }
        callback?.onCallback(e)
    }

    private fun notInitialized(): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseError.NOT_INITIALIZED, "The push adapter($pushType) is not initialized.")

    companion object {
        private const val TAG = "GamebaseToastPush"
        private const val DOMAIN = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush"
    }
}
