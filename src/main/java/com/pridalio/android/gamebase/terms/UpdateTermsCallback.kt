/*
 * Receives the websocket reply to a terms update and resumes the waiting coroutine with a
 * GamebaseException, where null means the update succeeded. Like the query callback, it checks for
 * a transport error first, then for a null response, then the response's success flag.
 */
package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

import app.validation.ErrorCheck

import app.gamebase.terms.TermsUpdateRequest

import errors.ErrorFactory
import app.web2.responseNullError

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import gamebase.websocket.ApiResponse
import gamebase.websocket.ResponseCallback

import transport.RequestInfo

internal class UpdateTermsCallback(
    private val continuation: Continuation<GamebaseException?>,
    private val request: TermsUpdateRequest
) : ResponseCallback {

    override fun onResponse(requestInfo: RequestInfo, apiResponse: ApiResponse?, gamebaseException: GamebaseException?) {
        Logger.v("GamebaseTerms", "UpdateTermsRequest() response : $apiResponse")

        if (ErrorCheck.isError(gamebaseException)) {
            continuation.resume(gamebaseException)
            return
        }

        // A null response with no transport error still counts as a failure.
        if (apiResponse == null) {
            continuation.resume(responseNullError)
            return
        }

        if (!apiResponse.isSuccessful) {
            continuation.resume(ErrorFactory.createError(apiResponse, "com.pridalio.android.gamebase.terms.GamebaseTerms", request.path))
            return
        }

        // Null is the only success value; any non-null resumption carries an error.
        continuation.resume(null)
    }
}
