/*
 * Invoking this object passes the stored exception unchanged to the close callback, so it can be
 * queued as a deferred task.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

internal class ReportRequestUrlErrorAction(private val onCloseCallback: GamebaseCallback, private val requestUrlException: GamebaseException) : () -> Unit {
    override fun invoke() {
        onCloseCallback.onCallback(requestUrlException)
    }
}
