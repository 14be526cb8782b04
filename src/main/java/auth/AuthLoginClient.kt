/*
 * Implements AuthLoginApi by sending IdP and token login requests over the web socket and turning
 * each reply into a callback. Both request methods check their arguments, build a request object
 * with the server API version and app id, and pass the reply to a handler. Each handler first
 * tries to parse an AuthToken from the response JSON. It then checks, in order, for a transport
 * exception, a missing response, a missing token and an unsuccessful response, and only then
 * reports success. The token path also passes the auth-policy flags to its callback.
 */
package auth

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.logReport
import errors.ErrorFactory
import gamebase.websocket.ApiResponse
import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential
import app.validation.ArgumentChecks
import transport.RequestInfo

internal class AuthLoginClient(
        private val webSocket: GamebaseWebSocket,
        private val serverApiVersion: String,
        private val appId: String) : AuthLoginApi {

    /**
     * Logs and builds the error used when a response carries no parsable token, under the shared
     * unknown-error code.
     */
    private fun createInvalidTokenException(): GamebaseException {
        Logger.w(TAG, "authToken parsing failed")
        return GamebaseError.newErrorWithAppendMessage(
                DOMAIN, AUTH_UNKNOWN_ERROR,
                "authToken parsing failed")
    }

    private fun notifyFailure(
        callback: AuthLoginApi.TokenLoginCallback,
        authToken: AuthToken?, exception: GamebaseException) {
        // Local failures clear the auth token and keep the last logged-in provider.
        callback.onFailure(authToken, exception, true, false)
    }

    /**
     * Parsing comes first, so a token parsed from an error reply reaches the failure callback. A
     * parse exception replaces any transport exception.
     */
    private fun handleTokenLoginResult(
        callback: AuthLoginApi.TokenLoginCallback,
        requestInfo: RequestInfo?, response: ApiResponse?,
        exception: GamebaseException?) {
        var authToken: AuthToken? = null

        try {
            // A missing response or a response without JSON leaves the token null instead of
            // throwing.
            authToken = if (response != null && response.json != null) {
                ValueObject.fromJson(response.json, AuthToken::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.w(TAG, e.message)

            val tokenParseException =
                    GamebaseError.newError(DOMAIN, AUTH_UNKNOWN_ERROR, e)
            notifyFailure(callback, null, tokenParseException)
            return
        }

        // Handle Network Error
        if (exception != null) {
            notifyFailure(callback, authToken, exception)
            return
        }
        // No exception and no response is an unexpected state, so it is logged, reported through
        // logReport, and failed with clear-token true.
        if (response == null) {
            Logger.w(TAG, "GamebaseException is null but response is null, too!")
            val requestFailException =
                    GamebaseError.newErrorWithAppendMessage(
                            DOMAIN, AUTH_UNKNOWN_ERROR,
                            "GamebaseException is null but response is null, too!")
            logReport(
                    "AuthLogin.loginWithGamebaseAccessToken",
                    "GamebaseException is null but response is null, too!",
                    requestFailException, null)

            notifyFailure(callback, null, requestFailException)
            return
        }
        // Checked before isSuccessful, so an error reply without a parsable token is reported as
        // an invalid token, not as the server's error.
        if (authToken == null) {
            notifyFailure(callback, null, createInvalidTokenException())
            return
        }

        // Handle API Error
        if (!response.isSuccessful) {
            Logger.w(TAG, "Request tokenLogin failed (" + response.json + ")")
            val requestFailException = ErrorFactory.fromResponse(
                    response, DOMAIN, "tokenLogin")
            // Only server errors carry the response's auth policy flags.
            val shouldClearAuthToken: Boolean = response.isResetAuthToken
            val shouldResetLastLoggedInProvider: Boolean = response.isResetLastLoggedInProvider
            callback.onFailure(authToken, requestFailException, shouldClearAuthToken, shouldResetLastLoggedInProvider)
            return
        }

        // Succeed
        Logger.d(TAG, "Request tokenLogin successful")
        callback.onSuccess(authToken)
        return
    }

    /**
     * Follows the same order of checks as the token handler, but its callback takes no auth-policy
     * flags.
     */
    private fun handleIdpLoginResult(
        callback: AuthLoginApi.IdpLoginCallback,
        requestInfo: RequestInfo?, response: ApiResponse?,
        exception: GamebaseException?) {
        var authToken: AuthToken? = null

        try {
            authToken = if (response != null && response.json != null) {
                ValueObject.fromJson(response.json, AuthToken::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.w(TAG, e.message)

            val tokenParseException =
                    GamebaseError.newError(DOMAIN, AUTH_UNKNOWN_ERROR, e)
            callback.onFailure(null, tokenParseException)
            return
        }

        // Handle Network Error
        if (exception != null) {
            callback.onFailure(authToken, exception)
            return
        }
        if (response == null) {
            Logger.w(TAG, "GamebaseException is null but response is null, too!")
            callback.onFailure(null, GamebaseError.newErrorWithAppendMessage(
                    DOMAIN, AUTH_UNKNOWN_ERROR,
                    "GamebaseException is null but response is null, too!"))
            return
        }
        if (authToken == null) {
            callback.onFailure(null, createInvalidTokenException())
            return
        }

        // Handle API Error
        if (!response.isSuccessful) {
            Logger.w(TAG, "Request idpLogin failed (" + response.json + ")")
            val requestFailException = ErrorFactory.fromResponse(
                    response, DOMAIN, "idPLogin")
            callback.onFailure(authToken, requestFailException)
            return
        }

        // Succeed
        Logger.d(TAG, "Request idpLogin successful")
        callback.onSuccess(authToken)
        return
    }

    override fun requestIdpLogin(
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: AuthLoginApi.IdpLoginCallback) {
        Logger.d(TAG, "requestLoginWithIdPCredential()")
        // Both arguments are checked before the request is built; what a failed check does is left
        // to ArgumentChecks.
        ArgumentChecks.checkNotNull(
                authProviderConfiguration, "authProviderConfiguration")
        ArgumentChecks.checkNotNull(
                authProviderCredential, "authProviderCredential")

        val requestParameters = IdPLoginRequest(
                authProviderConfiguration, authProviderCredential, serverApiVersion, appId)

        // The reply comes back through this lambda, so the callback is called from wherever the
        // web socket delivers results.
        webSocket.request(requestParameters) { requestInfo: RequestInfo?, response: ApiResponse?, exception: GamebaseException? ->
            handleIdpLoginResult(callback, requestInfo, response, exception)
        }
    }

    override fun requestTokenLogin2(
        providerName: String,
        providerUserId: String?, accessToken: String, idToken: String?,
        metadata: Map<String, Any>?, callback: AuthLoginApi.TokenLoginCallback) {
        Logger.d(TAG, "requestTokenLogin()")
        // Empty provider name or access token is rejected before any request is sent.
        ArgumentChecks.checkNotEmpty(
                providerName, "providerName")
        ArgumentChecks.checkNotEmpty(accessToken, "accessToken")

        val requestParameters = TokenLoginRequest(
                providerName, providerUserId, accessToken, idToken, metadata,
                serverApiVersion, appId)

        webSocket.request(requestParameters) { requestInfo: RequestInfo?, response: ApiResponse?, exception: GamebaseException? ->
            handleTokenLoginResult(callback, requestInfo, response, exception)
        }
    }

    companion object {
        private const val TAG = "AuthLogin"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.login.AuthLogin"
        /**
         * The code used for every locally built error in this class.
         */
        private const val AUTH_UNKNOWN_ERROR = 3999
    }
}
