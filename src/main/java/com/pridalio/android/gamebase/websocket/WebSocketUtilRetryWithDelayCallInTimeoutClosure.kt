/*
 * Exposes retryWithDelay as a two-argument function object, so a timeout in milliseconds and a
 * request call can be passed where a Function2 is expected; the result is a new call with the same
 * client-and-request signature, built by retryWithDelayCallInTimeout.
 */
package com.pridalio.android.gamebase.websocket

import arrow.core.Either
import arrow.core.compose
import arrow.core.curried
import com.pridalio.android.gamebase.base.GamebaseException
import gamebase.websocket.ApiResponse
import gamebase.websocket.WebSocketRequest
import kotlin.jvm.functions.Function2

internal object WebSocketUtilRetryWithDelayCallInTimeoutClosure : Function2<
    Long,
    suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, ApiResponse>,
    suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, ApiResponse>> {

    // The timeout call wraps the retry call, whose retries go through the 500 ms delay call.
    fun retryWithDelay(
        timeoutMs: Long,
        f: suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, ApiResponse>
    ): suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, ApiResponse> =
        retryWithDelayCallInTimeout(timeoutMs, f)

    /**
     * p1 is the timeout in milliseconds and p2 the call to wrap; nothing runs until the returned
     * function is invoked.
     */
    override fun invoke(
        p1: Long,
        p2: suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, ApiResponse>
    ): suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, ApiResponse> {
        return this.retryWithDelay(p1, p2)
    }
}
