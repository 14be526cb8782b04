package auth

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.base.GamebaseException
import provider.AuthProviderConfiguration
import provider.AuthProviderCredential

interface AuthLoginApi {

    fun requestIdpLogin(
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential, callback: IdpLoginCallback
    )

    interface IdpLoginCallback {
        fun onSuccess(authToken: AuthToken)

        // authToken may be non-null when the server sent a parsable token along with an error.
        fun onFailure(authToken: AuthToken?, e: GamebaseException)
    }

    fun requestTokenLogin2(
        providerName: String,
        providerUserId: String?, accessToken: String, idToken: String?,
        metadata: Map<String, Any?>?,
        callback: TokenLoginCallback
    )

    interface TokenLoginCallback {
        fun onSuccess(authToken: AuthToken)

        // retryable and needsSignUp tell the caller whether to retry the request or start sign-up.
        fun onFailure(
            authToken: AuthToken?, e: GamebaseException,
            retryable: Boolean, needsSignUp: Boolean
        )
    }
}
