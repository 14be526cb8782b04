/*
 * Drives a web-view login for an AuthProvider. login builds a query string from configuration
 * values and subclass parameters, puts it on the configured login URL, and starts the login
 * activity for a result under REQUEST_CODE. onActivityResult then turns that result into an
 * AuthProviderCredential, a cancel, or a GamebaseException, and delivers it through the stored
 * LoginCallback. initialize must run first: it sets the provider name that both login and the
 * credential use, and it records any parameter error for getInitializeError. The credential is
 * held only in memory; logout and withdraw drop it, and isLoggedIn and getAccessToken read it.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential
import com.pridalio.android.gamebase.auth.activity.MemberWebViewLoginActivity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.log.Logger
import app.validation.ParamValidator
import java.net.URI
import java.util.Locale

public abstract class AuthMemberWebViewLoginBase : AuthProvider {
    /**
     * Set only by initialize. It is sent as socialNetworkingServiceCode in the login query and as
     * provider_name in the credential.
     */
    private var providerName: String? = null
    /**
     * Non-null only after a RESULT_OK result that carries a session or access token. Cleared by
     * logout and withdraw.
     */
    private var credential: AuthProviderCredential? = null
    /**
     * Held from login until the matching activity result. It is cleared after cancel, success or
     * other-code results, so each of those delivers at most once.
     */
    private var loginCallback: AuthProvider.LoginCallback? = null

    /**
     * The first validation error from initialize, or null. Subclasses may replace it through
     * setError.
     */
    private var error: GamebaseException? = null

    /**
     * Subclass hook. Its entries are merged after the base query entries, so a key such as
     * clientId returned here replaces the base value.
     */
    open fun loginParams(): Map<String, Any> {
        return emptyMap()
    }

    /**
     * Subclass hook. Its entries are merged after provider_name but before the token entries, so
     * they can replace provider_name, while session, token and code values put later win.
     */
    open fun credentialParams(): Map<String, Any> {
        return emptyMap()
    }

    public override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        val callback = loginCallback
        // There is no pending login, for example a later result after the callback was already
        // cleared, so the result is dropped.
        if (callback == null) {
            Logger.v(TAG, "[$providerName] login callback is null. Do not proceed further sign-in process.")
            return
        }

        // Results for other request codes are ignored and leave the callback pending.
        when (requestCode) {
            REQUEST_CODE -> {
                when (resultCode) {
                    Activity.RESULT_CANCELED -> {
                        callback.onCancel(data)
                    }
                    Activity.RESULT_OK -> {
                        val authSession = data?.getStringExtra("authSession")
                        val accessToken = data?.getStringExtra("accessToken")
                        val authCode = data?.getStringExtra("authCode")

                        // A result carrying only authCode counts as a failure here; at least a
                        // session or an access token is required.
                        if (authSession.isNullOrEmpty() && accessToken.isNullOrEmpty()) {
                            callback.onFailure(GamebaseError.newError(
                                    DOMAIN,
                                    3009,
                                    GamebaseException(DOMAIN, -1,
                                            "AuthMemberWebViewLoginBase finished with success, but 'authSession' or 'accessToken' or 'authCode' is not exist."))
                            )
                            // This return skips the loginCallback reset at the end of this branch.
                            return
                        }

                        // providerName!! relies on initialize having set the name before login.
                        val credentialMap = hashMapOf<String, Any?>(
                                "provider_name" to providerName!!
                        )
                        credentialMap.putAll(credentialParams())

                        // Only present values are added. For example, session s1 and code c1 give
                        // provider_name, member_one_time_session=s1 and authorization_code=c1,
                        // with no access_token key.
                        authSession?.let {
                            credentialMap["member_one_time_session"] = it
                            Logger.v(TAG, "authSession : (masked)")
                        }
                        accessToken?.let {
                            credentialMap["access_token"] = it
                            Logger.v(TAG, "accessToken : (masked)")
                        }
                        authCode?.let {
                            credentialMap["authorization_code"] = it
                            Logger.v(TAG, "authCode : (masked)")
                        }
                        val newCredential = AuthProviderCredential(credentialMap)
                        credential = newCredential
                        callback.onSuccess(newCredential, null)
                    }
                    else -> {
                        // Any other result code, such as RESULT_FIRST_USER from the activity's
                        // error path, is a failure built from the errorJsonString extra. The
                        // loginUrl extra, when present, is copied onto the error.
                        callback.onFailure(GamebaseError.newError(
                                DOMAIN,
                                3009,
                                GamebaseException.from(data?.getStringExtra("errorJsonString")))
                                .also { exception ->
                                    data?.let {
                                        if (it.hasExtra("loginUrl")) {
                                            exception.putExtra("loginUrl", it.getStringExtra("loginUrl"))
                                        }
                                    }
                                }
                        )
                    }
                }
                loginCallback = null
            }
        }
    }

    /**
     * Prefers the credential's access token and falls back to its ID token. Returns null when
     * logged out or when neither is present.
     */
    public override fun getAccessToken(): String? {
        credential?.let {
            it.getAccessToken()?.let { accessToken -> return accessToken }
        }
        credential?.let {
            it.getIdToken()?.let { idToken -> return idToken }
        }
        return null
    }

    public override fun getProfile(): Nothing? {
        return null
    }

    public fun isAvailable(): Boolean {
        return true
    }

    public override fun getProviderName(): String? {
        return providerName
    }

    /**
     * Each check stops at the first failure and leaves providerName unset. The outcome is read
     * through getInitializeError.
     */
    public override fun initialize(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration) {
        Logger.d(TAG, "initialize()")

        error = ParamValidator.verifyNotNull(applicationContext, "applicationContext")
        if (error != null) {
            return
        }

        error = ParamValidator.verifyNotNull(authProviderConfiguration, "authProviderConfiguration")
        if (error != null) {
            return
        }

        providerName = authProviderConfiguration.getProviderName()
    }

    public override fun getInitializeError(): GamebaseException? {
        return error
    }

    /**
     * Only the in-memory credential is cleared, and success is reported with no further work in
     * this method.
     */
    public override fun logout(activity: Activity?, callback: AuthProvider.LogoutCallback?) {
        Logger.d(TAG, "logout()")
        credential = null
        callback?.onSuccess()
    }

    /**
     * Same as logout: the local credential is cleared and success is reported.
     */
    public override fun withdraw(activity: Activity, callback: AuthProvider.WithdrawCallback?) {
        Logger.d(TAG, "withdraw()")
        credential = null
        callback?.onSuccess()
    }

    public override fun login(
            activity: Activity,
            authProviderConfiguration: AuthProviderConfiguration,
            callback: AuthProvider.LoginCallback?
    ) {
        Logger.d(TAG, "login()")
        // Stored first so the URL failure below can report through it and then clear it.
        loginCallback = callback

        val intent = Intent(activity, loginActivityClass())
        val map: HashMap<String, Any?> = hashMapOf(
                "socialNetworkingServiceCode" to providerName,
                "clientId" to authProviderConfiguration.getClientId(),
                "svcUrl" to SERVICE_CALLBACK_URL
        )

        authProviderConfiguration.getTokenKind()?.let { tokenKind ->
            map["tokenKind"] = tokenKind
        }

        map.putAll(loginParams())

        // Joins entries as key=value separated by '&' and drops the leading '&' of the first
        // entry. For example, {a=1, b=2} gives "a=1&b=2", and an empty map gives "". Values are
        // not encoded at this step.
        var queryString: String = map.map { "&${it.key}=${it.value}" }.fold("") { acc, s -> if (acc.isEmpty()) s.substring(1) else (acc + s) }
        // A null login URL (through !!) and an unparseable one both land in the catch and fail the
        // login.
        val tmpUri = try {
            URI(authProviderConfiguration.getLoginUrl()!!)
        } catch(e: Exception) {
            loginCallback?.onFailure(GamebaseError.newError(
                    DOMAIN,
                    3009,
                    GamebaseException(DOMAIN, -1,
                            "[$providerName] 'loginUrls.gamebaseUrl' is not exist in launchingInfo.")))
            loginCallback = null
            return
        }
        // Keeps the scheme, authority and path of the configured URL, replaces its query with
        // queryString, and drops any fragment. This URI constructor quotes characters that are not
        // legal in a query.
        val url = URI(tmpUri.getScheme(), tmpUri.getAuthority(), tmpUri.getPath(), queryString, null)

        // Without a configured title, providerName "abc" yields "ABC Login" and a null name yields
        // "GAMEBASE Login".
        intent.putExtra("title", authProviderConfiguration.getWebViewTitle() ?: "${(providerName ?: "GAMEBASE").uppercase(Locale.ROOT)} Login")
        authProviderConfiguration.getWebViewTitleBgColor()?.let {
            intent.putExtra("titleBgColor", it)
        }
        authProviderConfiguration.getWebViewTitleTextColor()?.let {
            intent.putExtra("titleTextColor", it)
        }
        intent.putExtra("url", url.toString())
        // The activity treats any navigation starting with this URL as the end of login. The same
        // value is sent to the server as svcUrl.
        intent.putExtra("serviceCallbackUrl", SERVICE_CALLBACK_URL)
        // The activity's answer is expected back in onActivityResult under REQUEST_CODE.
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    public override fun getUserId(): Nothing? {
        return null
    }

    /**
     * True from a successful result until logout or withdraw.
     */
    public override fun isLoggedIn(): Boolean {
        return credential != null
    }

    /**
     * Subclasses may return their own activity. It must answer with the result codes and extra
     * names that onActivityResult reads.
     */
    public open fun loginActivityClass(): Class<*> {
        return MemberWebViewLoginActivity::class.java
    }

    /**
     * Gives subclasses access to the same error that initialize writes and getInitializeError
     * returns.
     */
    protected fun setError(error: GamebaseException?) {
        this.error = error
    }

    protected fun getError(): GamebaseException? {
        return error
    }

    protected fun currentProviderName(): String? {
        return providerName
    }

    companion object {
        private const val TAG = "AuthMemberWebViewLoginBase"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.AuthMemberWebViewLoginBase"
        /**
         * Links the startActivityForResult call in login to the branch in onActivityResult.
         */
        private const val REQUEST_CODE = 38503
        private const val SERVICE_CALLBACK_URL = "gamebase://toast.gamebase/auth"
    }
}
