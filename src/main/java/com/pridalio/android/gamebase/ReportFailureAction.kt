/*
 * Invoking this object passes the stored exception unchanged to the callback given at
 * construction.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

internal class ReportFailureAction(private val onCloseCallback: GamebaseCallback, private val exception: GamebaseException) : () -> Unit {
    override fun invoke() {
        onCloseCallback.onCallback(exception)
    }
}
