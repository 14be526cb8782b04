/*
 * Lets a coroutine await a callback-style result: the callback resumes the stored continuation
 * with data and exception as a pair.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResumeCallback(private val continuation: Continuation<Pair<String?, GamebaseException?>>) : GamebaseDataCallback<String> {
    override fun onCallback(data: String?, exception: GamebaseException?) {
        // A continuation can be resumed only once, so each instance must receive at most one
        // callback.
        continuation.resume(data to exception)
    }
}
