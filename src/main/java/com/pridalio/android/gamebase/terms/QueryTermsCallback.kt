/*
 * Receives the websocket reply to a terms query and resumes the waiting coroutine with a
 * TermsOutcome. The outcome is either a failure carrying a GamebaseException or a success carrying
 * the raw result. The checks run in a fixed order: a transport error wins over any response, and a
 * null response wins over an unsuccessful one. Only a successful response reaches the success
 * branch.
 */
package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

import app.validation.ErrorCheck

import app.gamebase.terms.TermsQueryRequest

import app.util.TermsOutcome

import errors.ErrorFactory
import app.web2.responseNullError

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import gamebase.websocket.ApiResponse
import gamebase.websocket.ResponseCallback

import transport.RequestInfo

internal class QueryTermsCallback(
    private val continuation: Continuation<TermsOutcome<GamebaseException?, String?>>,
    private val request: TermsQueryRequest
) : ResponseCallback {

    /**
     * Each branch resumes the continuation once and then returns, so the suspended caller wakes
     * exactly once per response.
     */
    override fun onResponse(requestInfo: RequestInfo, apiResponse: ApiResponse?, gamebaseException: GamebaseException?) {
        Logger.v("GamebaseTerms", "QueryTermsRequest() response : $apiResponse")

        if (ErrorCheck.isError(gamebaseException)) {
            continuation.resume(TermsOutcome.failure(gamebaseException))
            return
        }

        if (apiResponse == null) {
            continuation.resume(TermsOutcome.failure(responseNullError))
            return
        }

        if (!apiResponse.isSuccessful) {
            // The error is built from the response and tagged with the request path.
            continuation.resume(TermsOutcome.failure(ErrorFactory.createError(apiResponse, "com.pridalio.android.gamebase.terms.GamebaseTerms", request.path)))
            return
        }

        try {
            // The gateway's "result" (which holds "terms") is passed through unparsed; the catch
            // maps any exception here to error code 6999.
            continuation.resume(TermsOutcome.success(apiResponse.result))
        } catch (e: Exception) {
            continuation.resume(TermsOutcome.failure(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.terms.GamebaseTerms", 6999, "The 'terms' key is not exist in response.")))
        }
    }
}
