/*
 * Defines the push contract. Initialization returns its error directly, while queries and token
 * registration and unregistration report asynchronously through listeners. Notification options
 * and channel creation need only a Context, not an Activity.
 */
package com.pridalio.android.gamebase.base.push

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo

@Keep
interface GamebaseToastPushable {
    /**
     * A failure comes back as the return value, not through a listener.
     */
    fun initialize(context: Activity, settings: GamebaseToastPushInitSettings): GamebaseException?
    fun getNotificationOptions(context: Context): GamebaseNotificationOptions?
    fun queryTokenInfo(context: Activity, listener: (GamebasePushTokenInfo?, GamebaseException?) -> Unit)
    fun queryPush(context: Activity, listener: (PushConfiguration?, GamebaseException?) -> Unit)
    /**
     * Options may be null, and the listener receives only an error.
     */
    fun registerToken(
        context: Activity,
        config: PushConfiguration,
        options: GamebaseNotificationOptions?,
        listener: (GamebaseException?) -> Unit
    )

    /**
     * The listener receives a String along with any error.
     */
    fun unregisterToken(
        context: Activity,
        listener: (String?, GamebaseException?) -> Unit
    )

    fun createNotificationChannel(context: Context)
}
