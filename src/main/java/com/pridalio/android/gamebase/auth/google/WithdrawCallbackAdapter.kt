/*
 * Forwards every SignInCallback event unchanged to the wrapped WithdrawCallback, so that
 * bindTaskCallbacks can report revokeAccess success, cancellation or error to withdraw callers.
 */
package com.pridalio.android.gamebase.auth.google

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider

internal class WithdrawCallbackAdapter(private val callback: AuthProvider.WithdrawCallback) : AuthGoogle.SignInCallback {

    override fun onSuccess() {
        callback.onSuccess()
    }

    override fun onCancel() {
        callback.onCancel()
    }

    override fun onError(e: GamebaseException) {
        callback.onError(e)
    }
}
