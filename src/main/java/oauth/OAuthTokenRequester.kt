/*
 * Makes the two token calls of the OAuth flow through OAuthApi. One trades the stored
 * authorization code for an access token, and the other renews it with the stored refresh token.
 * Every input is read from OAuthTokenStore at call time, and a missing value is sent as an empty
 * string.
 */
package oauth

import com.navercorp.nid.oauth.OAuthTokenStore
import com.navercorp.nid.oauth.data.NidOAuthResponse

import netutil.OAuthUserAgent

import retrofit2.Response

class OAuthTokenRequester {

    /**
     * Returns the raw Retrofit Response, so callers check the status code and body themselves.
     */
    suspend fun fetchAccessToken(): Response<NidOAuthResponse> {
        return OAuthApi.create().requestAccessToken(
            clientId = OAuthTokenStore.getClientId() ?: "",
            clientSecret = OAuthTokenStore.getClientSecret() ?: "",
            code = OAuthTokenStore.getCode() ?: "",
            response_type = OAuthTokenStore.getResponseType() ?: "",
            version = "android-5.8.0",
            userAgent = OAuthUserAgent.get()
        )
    }

    suspend fun refreshAccessToken(): Response<NidOAuthResponse> {
        return OAuthApi.create().requestRefreshToken(
            clientId = OAuthTokenStore.getClientId() ?: "",
            clientSecret = OAuthTokenStore.getClientSecret() ?: "",
            refreshToken = OAuthTokenStore.getRefreshToken() ?: "",
            version = "android-5.8.0",
            userAgent = OAuthUserAgent.get()
        )
    }
}
