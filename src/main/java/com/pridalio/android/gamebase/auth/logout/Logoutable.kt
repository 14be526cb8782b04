package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import app.util.CoroutineLauncher

interface Logoutable {
    suspend fun requestLogout(userId: String, accessToken: String): GamebaseException?

    // Runs requestLogout on a coroutine and reports its result to the callback.
    fun logout(userId: String, accessToken: String, callback: GamebaseCallback?) {
        // The callback gets requestLogout's result unchanged: null means success. A null callback
        // just drops the result.
        CoroutineLauncher.launch("Logoutable.logout") {
            val exception = requestLogout(userId, accessToken)
            callback?.onCallback(exception)
        }
    }
}
