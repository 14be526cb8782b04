/*
 * Wraps three account-withdrawal calls (request a temporary withdrawal, cancel it, withdraw
 * outright) as suspend functions over a callback-based web socket. Each method builds a request
 * object from the caller's user id and access token plus the constructor's server API version and
 * app id. It sends the request through the shared GamebaseWebSocket and suspends until the
 * ResponseCallback fires. The callback checks a transport error, then a null response, then the
 * response's success flag, and resumes the coroutine once. Temporary withdrawal yields a
 * TermsOutcome carrying TemporaryWithdrawalInfo, while the other two yield null on success or a
 * GamebaseException.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import app.validation.ArgumentChecks
import app.auth.request.CancelTemporaryWithdrawalRequest
import app.auth.request.TemporaryWithdrawalRequest
import app.auth.request.WithdrawRequest
import app.util.TermsOutcome
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import gamebase.websocket.ApiResponse
import gamebase.websocket.ResponseCallback
import errors.ErrorFactory
import transport.RequestInfo

/**
 * Holds the web socket, server API version and app id for the object's whole life, and every
 * request built below reuses the last two.
 */
class AuthWithdraw(private val mGamebaseWebSocket: GamebaseWebSocket, private val serverApiVersion: String, private val appId: String) : Withdrawable, TemporaryWithdrawable {
    override suspend fun requestTemporaryWithdrawalSuspend(userId: String, accessToken: String): TermsOutcome<GamebaseException, TemporaryWithdrawalInfo> {
        Logger.d(TAG, "requestTemporaryWithdrawal()")
        val withdrawalRequest = TemporaryWithdrawalRequest(userId, accessToken, serverApiVersion, appId)
        // suspendCoroutine parks the caller until the callback resumes it, so each branch below
        // resumes exactly once and then returns, since a second resume would throw
        // IllegalStateException.
        return suspendCoroutine { continuation ->
            mGamebaseWebSocket.request(withdrawalRequest, object : ResponseCallback {
                override fun onResponse(requestInfo: RequestInfo?, r: ApiResponse?, e: GamebaseException?) {
                    // A transport-level error, as judged by Gamebase.isSuccess, ends the call
                    // before the response body is looked at.
                    if(!Gamebase.isSuccess(e)) {
                        continuation.resume(TermsOutcome.failure(e!!))
                        return
                    }

                    if(r == null) {
                        // A null response without an error becomes a GamebaseError in this class's
                        // DOMAIN with code 3999, the same code used below when the withdrawal info
                        // is missing.
                        continuation.resume(TermsOutcome.failure(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "'response' is null!")))
                        return
                    }

                    if (r.isSuccessful) {
                        var authToken: AuthToken? = null
                        try {
                            // A parse failure is only logged at verbose level, which leaves
                            // authToken null so the request is reported as a failure below instead
                            // of throwing out of the callback.
                            authToken = ValueObject.fromJson(r.json, AuthToken::class.java)
                        } catch (e: Exception) {
                            Logger.v(TAG, e.message)
                        }

                        // A successful response still counts as a failure unless the parsed token
                        // carries temporaryWithdrawalInfo, so valid JSON that lacks that field
                        // goes to the else branch.
                        if (authToken != null && authToken.temporaryWithdrawalInfo != null) {
                            Logger.d(TAG, "Request temporary withdrawal successful")
                            continuation.resume(TermsOutcome.success(authToken.temporaryWithdrawalInfo!!))
                        } else {
                            val errorMessageFormat = "Failed to get TemporaryWithdrawalInfo from response : %s"
                            // The %s placeholder embeds the whole response through its toString,
                            // not just its JSON.
                            continuation.resume(TermsOutcome.failure(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, String.format(errorMessageFormat, r))))
                        }
                    } else {
                        Logger.w(TAG, "Request temporary withdrawal failed (" + r.json + ")")
                        // A server-side rejection is turned into an error built from the response
                        // itself, and all three methods pass the same "withdraw" tag.
                        val logicError = ErrorFactory.createError(r, DOMAIN, "withdraw")
                        continuation.resume(TermsOutcome.failure(logicError))
                    }
                }
            })
        }
    }

    override suspend fun cancelTemporaryWithdrawalSuspend(userId: String, accessToken: String): GamebaseException? {
        Logger.d(TAG, "cancelTemporaryWithdrawal()")
        val cancelWithdrawRequest = CancelTemporaryWithdrawalRequest(userId, accessToken, serverApiVersion, appId)
        return suspendCoroutine { continuation ->
            mGamebaseWebSocket.request(cancelWithdrawRequest, object : ResponseCallback {
                override fun onResponse(requestInfo: RequestInfo?, r: ApiResponse?, e: GamebaseException?) {
                    // Same order of checks as requestTemporaryWithdrawalSuspend, but since only
                    // success or failure matters, the response body is never parsed.
                    if(!Gamebase.isSuccess(e)) {
                        continuation.resume(e)
                        return
                    }

                    if(r == null) {
                        continuation.resume(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "'response' is null!"))
                        return
                    }

                    if(r.isSuccessful) {
                        Logger.d(TAG, "Cancel temporary withdrawal successful")
                        // Resuming with null is how the caller learns that the cancel succeeded.
                        continuation.resume(null)
                    } else {
                        Logger.w(TAG, "Cancel temporary withdrawal failed (" + r.json + ")")
                        val logicError = ErrorFactory.createError(r, DOMAIN, "withdraw")
                        continuation.resume(logicError)
                    }
                }
            })
        }
    }

    override suspend fun withdrawSuspend(userId: String, accessToken: String): GamebaseException? {
        Logger.d(TAG, "requestWithdraw()")
        // Only the permanent withdrawal validates userId before building its request.
        ArgumentChecks.checkArgument(userId, "userId")
        val withdrawRequest = WithdrawRequest(userId, accessToken, serverApiVersion, appId)
        return suspendCoroutine { continuation ->
            mGamebaseWebSocket.request(withdrawRequest, object : ResponseCallback {
                override fun onResponse(requestInfo: RequestInfo?, r: ApiResponse?, e: GamebaseException?) {
                    // Unlike the other two methods, any non-null e is returned directly without
                    // consulting Gamebase.isSuccess.
                    if (e != null) {
                        continuation.resume(e)
                        return
                    }

                    if(r == null) {
                        continuation.resume(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "'response' is null!"))
                        return
                    }

                    // response code -4100401 is handled like a successful withdrawal
                    if (r.isSuccessful || r.resultCode == -4100401) {
                        Logger.d(TAG, "Request withdraw successful")
                        continuation.resume(null)
                    } else {
                        // This failure is logged at verbose level, whereas the
                        // temporary-withdrawal paths log theirs as warnings.
                        Logger.v(TAG, "Request withdraw failed (" + r.json + ")")
                        val logicError = ErrorFactory.createError(r, DOMAIN, "withdraw")
                        continuation.resume(logicError)
                    }
                }
            })
        }
    }

    companion object {
        private const val TAG = "AuthWithdraw"
        /**
         * The fully qualified class name serves as the error domain for every GamebaseError this
         * class creates.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw"
    }
}
