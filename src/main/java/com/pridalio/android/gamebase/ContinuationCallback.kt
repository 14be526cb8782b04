/*
 * Adapts a data callback to a coroutine: the callback's result and error resume the waiting
 * continuation together as one pair.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationCallback(private val continuation: Continuation<Pair<String?, GamebaseException?>>) :
    GamebaseDataCallback<String> {
    override fun onCallback(data: String?, e: GamebaseException?) {
        continuation.resume(Pair(data, e))
    }
}
