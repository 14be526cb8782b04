/*
 * Declares the two remote login calls, by identity-provider credential and by provider token, and
 * the callbacks through which each reports an AuthToken or a GamebaseException.
 */
package auth

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException
import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential

interface AuthLoginApi {

    fun requestIdpLogin(
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential, callback: IdpLoginCallback
    )

    interface IdpLoginCallback {
        fun onSuccess(authToken: AuthToken)

        // The token may be non-null even on failure, when the response parsed but reported an
        // error.
        fun onFailure(authToken: AuthToken?, e: GamebaseException)
    }

    /**
     * Logs in with a provider's access token; providerName and accessToken are required, the user
     * id, id token and metadata may be null.
     */
    fun requestTokenLogin2(
        providerName: String,
        providerUserId: String?, accessToken: String, idToken: String?,
        metadata: Map<String, Any>?,
        callback: TokenLoginCallback
    )

    interface TokenLoginCallback {
        fun onSuccess(authToken: AuthToken)

        // The server's auth policy: whether to drop the auth token and the last logged-in provider.
        fun onFailure(
            authToken: AuthToken?, e: GamebaseException,
            shouldClearAuthToken: Boolean, shouldResetLastLoggedInProvider: Boolean
        )
    }
}
