/*
 * Forwards every SignInCallback event unchanged to the wrapped LogoutCallback, so that
 * bindTaskCallbacks can report signOut success, cancellation or error to logout callers.
 */
package com.pridalio.android.gamebase.auth.google

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider

internal class SignInCallbackAdapter(private val callback: AuthProvider.LogoutCallback) : AuthGoogle.SignInCallback {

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
