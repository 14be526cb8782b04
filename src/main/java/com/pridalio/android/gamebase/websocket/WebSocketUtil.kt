/*
 * Builds request senders by composing suspend functions that share one signature: sendRequest
 * turns the client's callback-based send into a suspending call, delayedCall puts a pause before a
 * call, retryCall repeats a failed call, and timeoutCall bounds a call with withTimeout.
 * retryWithDelayCallInTimeout wires these together, so a request is tried at once and then retried
 * with 500 ms pauses. Failures travel as Left values, so retrying depends on Either and not on
 * exceptions.
 */
package com.pridalio.android.gamebase.websocket

import arrow.core.Either
import arrow.core.left
import gamebase.websocket.ApiResponse
import gamebase.websocket.WebSocketRequest as ApiRequest
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import kotlin.coroutines.resume
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * Composition order matters: the timeout wraps the whole retry sequence, so every attempt and
 * every 500 ms pause share one timeoutMs budget. Running out of it disconnects the client and
 * ends in the timeout error.
 */
val retryWithDelayCallInTimeout: (
    timeoutMs: Long,
    f: suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse>
) -> suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse> =
    { timeoutMs: Long, f: suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse> ->
        WebSocketUtilTimeoutCallClosure(timeoutMs, retryCall(f, delayedCall500Ms(f)))
    }

/**
 * When the time runs out, withTimeout throws TimeoutCancellationException instead of returning a
 * Left, so callers must catch it.
 */
val timeoutCall: (
    timeoutMs: Long,
    f: suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse>
) -> suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse> =
    { timeoutMs: Long, f: suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse> ->
        { h: WebSocketClient?, b: ApiRequest ->
            withTimeout(timeoutMs) {
                f(h, b)
            }
        }
    }

// Calls firstFunc once, then iterableFunc up to the request's retry count until a call succeeds.
val retryCall: (
    firstFunc: suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse>,
    iterableFunc: suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse>
) -> suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse> =
    { firstFunc: suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse>,
      iterableFunc: suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse> ->
        { h: WebSocketClient?, b: ApiRequest ->
            var result = firstFunc(h, b)
            // A first success is returned at once, with no log and no retry.
            if (result.isRight()) {
                result
            } else {
                // The tag falls back to requestId when the client or its webSocket is null.
                Logger.d(
                    "WebSocketUtil",
                    "[${h?.webSocket?.name ?: b.requestId}] Request failed"
                )
                // If retryCount is zero or less, the loop never runs and the first failure is
                // returned. With retryCount 2 there are at most three calls, logged as "Request
                // retry (1)" and then "(0)".
                var i = b.retryCount
                while (!result.isRight() && i > 0) {
                    i -= 1
                    // The number logged is the retries left after this one, not the attempt
                    // number.
                    Logger.d("WebSocketUtil", "Request retry ($i)")
                    result = iterableFunc(h, b)
                }
                // When every retry fails, only the last Left is returned.
                result
            }
        }
    }

val delayedCall500Ms: (f: suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse>)
    -> suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse> =
    { delayedCall(500L, it) }

/**
 * The delay comes before each call and can be cancelled, so a surrounding timeout can end it
 * early.
 */
val delayedCall: (delayMs: Long, f: suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse>)
    -> suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse> =
    { delayMs: Long, f: suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse> ->
        { h: WebSocketClient?, b: ApiRequest ->
            delay(delayMs)
            f(h, b)
        }
    }

/**
 * The coroutine stays suspended until the continuation handed to SendRequestCallback is resumed.
 */
val sendRequest: suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse> =
    { h: WebSocketClient?, b: ApiRequest ->
        suspendCancellableCoroutine { continuation ->
            if (h != null) {
                h.send(b, SendRequestCallback(continuation))
            } else {
                // A null client fails at once without sending, so every retry gets the same error.
                continuation.resume(makeWebSocketClientNullError().left())
            }
        }
    }

val makeWebSocketClientNullError: () -> GamebaseException = {
    GamebaseError.newErrorWithAppendMessage(
        "com.pridalio.android.gamebase.websocket.WebSocketUtil",
        999,
        "webSocketClient is null!"
    )
}
