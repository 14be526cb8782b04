/*
 * Returns a new AuthGoogle on every create call, so each caller gets its own sign-in state.
 */
package com.pridalio.android.gamebase.auth.google

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.auth.AuthProvider

@Keep
object AuthProviderFactory {

    /**
     * AuthProvider 생성한다.
     */
    @JvmStatic
    @Keep
    fun create(): AuthProvider {
        return AuthGoogle()
    }
}
