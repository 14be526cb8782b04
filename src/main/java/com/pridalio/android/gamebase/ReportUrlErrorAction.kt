/*
 * A deferred task that, when invoked, passes the stored exception unchanged to the close callback
 * it was built with.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

internal class ReportUrlErrorAction(private val onCloseCallback: GamebaseCallback, private val urlException: GamebaseException) : () -> Unit {
    override fun invoke() {
        onCloseCallback.onCallback(urlException)
    }
}
