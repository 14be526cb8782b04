/*
 * Resolves the community URL for a configuration and delivers it, or an error, through a data
 * callback. A non-empty forced URL returns at once. Otherwise, when a user id is present, a
 * short-term ticket is requested over mWebSocket, and the ticket, purpose and user id become
 * parameters that buildCommunityURL combines with communityURL and the configuration.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.auth.ticket.TicketRequester
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.community.CommunityConfiguration
import com.pridalio.android.gamebase.util.runOnUiThread
import app.validation.isFailure

internal suspend fun GamebaseCommunity.requestCommunityURL(
    configuration: CommunityConfiguration,
    callback: GamebaseDataCallback<String>,
    userId: String?
) {
    // A forced URL is returned as is, without issuing a ticket
    if (configuration.forcedURL.isNullOrEmpty().not()) {
        callback.onCallback(configuration.forcedURL, null)
        return
    }

    val params: MutableMap<String, String> = HashMap()

    // Without a user id the URL is built with no ticket parameters
    if (!userId.isNullOrEmpty()) {
        val ticketRequestInfo = ShortTermsTicketRequestInfo(userId, "OpenCommunity", 10)
        // Suspends until the ticket request completes; the error is checked before the ticket is
        // used.
        val (ticket, ticketError) = TicketRequester.requestTicket(mWebSocket, ticketRequestInfo)
        if (ticketError.isFailure()) {
            Logger.d("GamebaseCommunity", "Community URL error : $ticketError")
            // Only this failure is posted to the UI thread; the forced URL and the builder's
            // result reach the callback directly.
            runOnUiThread(ReportTicketErrorAction(callback, ticketError!!))
            return
        }

        // The non-null assertion relies on a result without failure always carrying a ticket.
        params["ticket"] = ticket!!
        params["purpose"] = "OpenCommunity"
        params["userId"] = userId
    }

    // The builder's URL or exception is forwarded unchanged; without a user id the map is still
    // empty here.
    buildCommunityURL(communityURL, configuration, params) { communityUrl, exception ->
        callback.onCallback(communityUrl, exception)
    }
}
