/*
 * Bridges a callback-style websocket response into a suspended coroutine: the callback is built
 * around a waiting continuation, and onResponse resumes it with either the exception or the
 * response.
 */
package com.pridalio.android.gamebase.websocket

import arrow.core.Either
import arrow.core.left
import arrow.core.right
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import kotlinx.coroutines.CancellableContinuation
import gamebase.websocket.ApiResponse
import gamebase.websocket.ResponseCallback
import transport.RequestInfo
import kotlin.Result

/**
 * A [ResponseCallback] that resumes the waiting coroutine with the response or error of a websocket request.
 */
internal class SendRequestCallback(
    private val continuation: CancellableContinuation<Either<GamebaseException, ApiResponse>>
) : ResponseCallback {

    override fun onResponse(requestInfo: RequestInfo?, response: ApiResponse?, e: GamebaseException?) {
        // A cancelled or already resumed continuation is skipped, so a late or repeated callback
        // changes nothing.
        if (continuation.isActive.not()) {
            return
        }

        // An exception wins even when a response is also present; with no exception and no
        // response the result is error 999.
        val result = when {
            e != null -> e.left()
            response == null -> GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.websocket.WebSocketUtil",
                999,
                "response is null!"
            ).left()
            else -> response.right()
        }

        continuation.resumeWith(Result.success(result))
    }
}
