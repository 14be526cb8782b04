/*
 * When invoked, wraps the stored message in a new error with a fixed domain and code, then passes
 * it to the close callback.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseError

internal class ReportErrorAction(private val onCloseCallback: GamebaseCallback, private val msg: String) : () -> Unit {
    override fun invoke() {
        onCloseCallback.onCallback(GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseCommunity", 6933, msg))
    }
}
