/*
 * Callback contract for a push registration's outcome; the implementer receives the init settings
 * and push configuration used, plus notification options and an exception, either of which may be
 * null.
 */
package com.pridalio.android.gamebase.toastpush

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions

/** Told by [GamebaseToastPush] of each push registration's result (the internal report). */
interface PushRegisterListener {
    /**
     * Both trailing parameters are nullable, so an implementation must handle either being absent.
     */
    fun onPushRegister(
        initSettings: GamebaseToastPushInitSettings,
        pushConfiguration: PushConfiguration,
        notificationOptions: GamebaseNotificationOptions?,
        exception: GamebaseException?
    )
}
