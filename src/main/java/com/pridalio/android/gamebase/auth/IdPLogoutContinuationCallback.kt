package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

// Resumes the waiting coroutine with the provider name and the logout result
internal class IdPLogoutContinuationCallback(
    private val continuation: Continuation<Pair<String, GamebaseException?>>,
    private val providerName: String
) : GamebaseCallback {
    /**
     * Must be called at most once, because a Continuation can be resumed only a single time.
     */
    override fun onCallback(error: GamebaseException?) {
        continuation.resume(providerName to error)
    }
}
