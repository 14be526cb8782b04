/*
 * Declares the withdrawal contract as a suspend method returning null on success or the error. The
 * default withdraw wrapper launches it and hands the result to an optional callback.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import app.util.CoroutineLauncher
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException

interface Withdrawable {
    fun withdraw(userId: String, accessToken: String, callback: GamebaseCallback?) {
        CoroutineLauncher.launch(name = "Withdrawable.withdraw") {
            val e = withdrawSuspend(userId, accessToken)
            callback?.onCallback(e)
        }
    }

    suspend fun withdrawSuspend(userId: String, accessToken: String): GamebaseException?
}
