/*
 * Holds an exception so it can be run later as a task; invoking it hands the exception unchanged
 * to the close callback.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException

internal class ReportNotSupportedAction(private val onCloseCallback: GamebaseCallback, private val notSupportedException: GamebaseException) : () -> Unit {
    override fun invoke() {
        onCloseCallback.onCallback(notSupportedException)
    }
}
