/*
 * Wraps a websocket request call so that it gives up after a fixed time: the returned suspend
 * function runs the call under withTimeout and, on timeout, logs a warning, asks the client to
 * disconnect and answers with an error only after the disconnect callback fires. Both the success
 * value and the timeout error come back as Either, not thrown; exceptions from f other than the
 * timeout propagate unchanged.
 */
package com.pridalio.android.gamebase.websocket

import arrow.core.Either
import arrow.core.left
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import gamebase.websocket.ApiResponse
import gamebase.websocket.WebSocketRequest

internal object WebSocketUtilTimeoutCallClosure : Function2<
    Long,
    suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, ApiResponse>,
    suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, ApiResponse>> {

    fun createTimeoutCall(
        timeoutMs: Long,
        f: suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, ApiResponse>
    ): suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, ApiResponse> =
        { webSocketClient, webSocketRequest ->
            try {
                // A timeout of zero or less expires at once, so f never runs.
                withTimeout(timeoutMs) {
                    f(webSocketClient, webSocketRequest)
                }
            } catch (timeoutException: TimeoutCancellationException) {
                Logger.w("WebSocketUtil", "Timeout by SDK : No response until ${timeoutMs}ms.")
                // suspendCoroutine is not cancellable, so the caller stays suspended until
                // disconnect calls back; if it never does, the caller waits indefinitely.
                suspendCoroutine<Either<GamebaseException, ApiResponse>> { continuation ->
                    if (webSocketClient != null) {
                        // The timeout error is delivered once the client has handled the timeout.
                        webSocketClient.disconnect(GamebaseCallback {
                            // Error 101 is built from the timeout exception, and trackingTime
                            // records the wall-clock time at which the disconnect finished.
                            val exception = GamebaseError
                                .newError("com.pridalio.android.gamebase.websocket.WebSocketUtil", 101, timeoutException)
                            exception.putExtra("trackingTime", System.currentTimeMillis().toString())
                            continuation.resume(exception.left())
                        })
                    } else {
                        continuation.resume(makeWebSocketClientNullError().left())
                    }
                }
            }
        }

    override fun invoke(
        p1: Long,
        p2: suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, ApiResponse>
    ): suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, ApiResponse> {
        return this.createTimeoutCall(p1, p2)
    }
}
