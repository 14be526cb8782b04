/*
 * Turns the callback-based websocket logout into a suspend call that returns null on success or a
 * GamebaseException on failure. requestLogout builds a LogoutRequest from the user's id and token
 * plus the stored API version and appId, and sends it through GamebaseWebSocket. It then suspends
 * until LogoutCallback resumes the continuation. Each branch of onResponse resumes once and then
 * returns, because resuming the same continuation a second time throws IllegalStateException.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import errors.ErrorFactory
import transport.RequestInfo
import app.auth.request.LogoutRequest
import gamebase.websocket.ApiResponse
import gamebase.websocket.ResponseCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AuthLogoutImpl(
    private val mGamebaseWebSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String
) : Logoutable {

    private class LogoutCallback(
        private val continuation: Continuation<GamebaseException?>
    ) : ResponseCallback {

        override fun onResponse(
            requestInfo: RequestInfo?,
            response: ApiResponse?,
            exception: GamebaseException?
        ) {
            // A transport-level exception takes precedence over any response and is handed back
            // unchanged.
            if (exception != null) {
                continuation.resume(exception)
                return
            }

            // With no exception and no response, the caller gets error code 3999 with "response
            // null" appended.
            if (response == null) {
                exception.let {
                    continuation.resume(
                        GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.auth.logout.AuthLogout",
                            3999,
                            "response null"
                        )
                    )
                }
                return
            }

            // A reply arrived but the server reported failure, so its raw JSON is logged at
            // verbose level and ErrorFactory converts the response into the exception returned for
            // "logout".
            if (!response.isSuccessful) {
                Logger.v("AuthLogout", "Request logout failed (${response.json})")
                val e = ErrorFactory.create(response, "com.pridalio.android.gamebase.auth.logout.AuthLogout", "logout")
                continuation.resume(e)
                return
            }

            Logger.d("AuthLogout", "Request logout successful")
            // A null result is how callers such as Logoutable.logout tell that the logout
            // succeeded.
            continuation.resume(null)
        }
    }

    override suspend fun requestLogout(userId: String, accessToken: String): GamebaseException? {
        Logger.d("AuthLogout", "requestLogout()")
        val request = LogoutRequest(userId, accessToken, serverApiVersion, appId)

        // If the websocket never invokes the callback, this coroutine stays suspended, because no
        // timeout is applied here.
        return suspendCoroutine { continuation ->
            mGamebaseWebSocket.request(request, LogoutCallback(continuation))
        }
    }
}
