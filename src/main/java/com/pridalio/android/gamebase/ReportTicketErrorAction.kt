/*
 * When invoked, reports a failed ticket to a data callback: the data is null, and a new error with
 * a fixed domain and code wraps the ticket exception.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

internal class ReportTicketErrorAction(private val callback: GamebaseDataCallback<String>, private val ticketException: GamebaseException) : () -> Unit {
    override fun invoke() {
        callback.onCallback(null, GamebaseError.newError("com.pridalio.android.gamebase.GamebaseCommunity", 6932, ticketException))
    }
}
