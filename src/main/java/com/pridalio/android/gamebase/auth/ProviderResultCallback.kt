/*
 * Bridges a callback-style Gamebase call into a suspended coroutine by resuming the held
 * continuation with the stored name paired with the reported exception.
 */
package com.pridalio.android.gamebase.auth

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Merges the given name with the potential callback result.
 */
internal class ProviderResultCallback(private val continuation: Continuation<Pair<String, GamebaseException?>>, private val name: String) : GamebaseCallback {
    override fun onCallback(exception: GamebaseException?) {
        // The continuation may be resumed only once, so a second onCallback call throws
        // IllegalStateException.
        continuation.resume(Pair(name, exception))
    }
}
