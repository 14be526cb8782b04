/*
 * Supplies a new AppleIdAuthAdapter as the AuthProvider on every create call; @Keep stops
 * shrinking tools from removing or renaming the object or method.
 */
package com.pridalio.android.gamebase.auth.appleid

import androidx.annotation.Keep
import appleid.AppleIdAuthAdapter
import com.pridalio.android.gamebase.base.auth.AuthProvider

@Keep
object AuthProviderFactory {

    /**
     * AuthProvider 생성한다.
     */
    @JvmStatic
    @Keep
    fun create(): AuthProvider {
        return AppleIdAuthAdapter()
    }
}
