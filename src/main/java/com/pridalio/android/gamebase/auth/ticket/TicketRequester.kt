/*
 * Turns the callback-based GamebaseWebSocket.request into a suspend call that returns a pair.
 * Exactly one side of the pair is set: the ticket, or the error. Both public functions go through
 * the private request, which differs only in the request object and the API name that is put into
 * server errors.
 */
package com.pridalio.android.gamebase.auth.ticket

import app.auth.request.IssueShortTermTicketRequest
import app.auth.request.IssueShortTermTicketWithoutLoginRequest
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import gamebase.websocket.WebSocketRequest
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Asks the gateway for a short-term ticket ("ticket" of the result). requestTicketWithLogin sends
 * the logged-in user's access token; requestTicket asks without one.
 */
object TicketRequester {
    private const val DOMAIN = "com.pridalio.android.gamebase.auth.ticket.TicketRequester"

    suspend fun requestTicket(webSocket: GamebaseWebSocket, info: ShortTermsTicketRequestInfo): Pair<String?, GamebaseException?> =
        request(webSocket, IssueShortTermTicketWithoutLoginRequest(info), "issueShortTermTicketWithoutLogin")

    suspend fun requestTicketWithLogin(webSocket: GamebaseWebSocket, info: ShortTermsTicketRequestInfo): Pair<String?, GamebaseException?> =
        request(webSocket, IssueShortTermTicketRequest(info), "issueShortTermTicket")

    private suspend fun request(webSocket: GamebaseWebSocket, request: WebSocketRequest, apiId: String): Pair<String?, GamebaseException?> =
        suspendCoroutine { continuation ->
            webSocket.request(request) { _, response, exception ->
                val result: Pair<String?, GamebaseException?> = when {
                    // A transport or timeout error from the socket is passed on unchanged.
                    exception != null -> null to exception
                    // A callback with neither a response nor an exception still becomes an error,
                    // so the caller never gets two nulls.
                    response == null -> null to GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "response null")
                    !response.isSuccessful -> null to response.toGamebaseException(DOMAIN, apiId)
                    else -> try {
                        // If the result can't be parsed as a JSON object, or it has no "ticket"
                        // key, the code lands in the catch below and yields error code 4.
                        JSONObject(response.result).getString("ticket") to null
                    } catch (e: Exception) {
                        null to GamebaseError.newError(DOMAIN, 4, e)
                    }
                }
                // The callback may run before suspendCoroutine's block returns, as with the
                // synchronous not-initialized error, and that is allowed. A second resume would
                // throw.
                continuation.resume(result)
            }
        }
}

/**
 * Top-level form of TicketRequester.requestTicket, with the same no-login request and the same
 * pair.
 */
suspend fun requestTicket(webSocket: GamebaseWebSocket, info: ShortTermsTicketRequestInfo): Pair<String?, GamebaseException?> =
    TicketRequester.requestTicket(webSocket, info)
