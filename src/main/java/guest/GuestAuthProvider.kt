/*
 * Signs in as a guest without calling any outside service. login wraps the configuration's guest
 * access token and the provider name into an AuthProviderCredential. isLoggedIn reports whether
 * that credential is held. initialize records any configuration error for getInitializeError and
 * may replace the default provider name. logout and withdraw only drop the credential.
 */
package guest

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential
import app.validation.ParamValidator
import build.SdkVersion
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

/**
 * The built-in "guest" IdP: no outside service, its credential is the device's guest access token
 * from the configuration (AuthProviderManager.guestToken), which the gateway maps to one user.
 */
class GuestAuthProvider : AuthProvider {
    private var providerName: String = AuthProvider.GUEST
    private var credential: AuthProviderCredential? = null
    private var initializeError: GamebaseException? = null

    override fun initialize(context: Context?, configuration: AuthProviderConfiguration?) {
        // A null configuration is stored as the initialize error instead of being thrown. A null
        // providerName keeps the GUEST default.
        initializeError = ParamValidator.verifyNotNull(configuration, "authProviderConfiguration")
        configuration?.providerName?.let { providerName = it }
    }

    override fun login(activity: Activity?, configuration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        val guestAccessToken = configuration.guestAccessToken
        // Null and empty tokens both fail through the callback, and any credential from an earlier
        // login stays in place.
        if (guestAccessToken.isNullOrEmpty()) {
            callback?.onFailure(ParamValidator.emptyArgumentError("guestAccessToken"))
            return
        }
        val newCredential = AuthProviderCredential(hashMapOf<String, Any>("provider_name" to providerName, "access_token" to guestAccessToken))
        // The credential is stored before the callback runs, so isLoggedIn already returns true
        // inside onSuccess.
        credential = newCredential
        callback?.onSuccess(newCredential, null)
    }

    override fun logout(activity: Activity?, callback: AuthProvider.LogoutCallback?) {
        // Logout and withdraw both just clear the stored credential and report success
        // unconditionally.
        credential = null
        callback?.onSuccess()
    }

    override fun withdraw(activity: Activity?, callback: AuthProvider.WithdrawCallback?) {
        credential = null
        callback?.onSuccess()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The guest login never starts an activity.
    }

    override fun getProviderName(): String = providerName

    override fun getAdapterVersion(): String = SdkVersion.version

    override fun isLoggedIn(): Boolean = credential != null

    override fun getInitializeError(): GamebaseException? = initializeError

    /**
     * Always null here, as is getProfile; only the access token comes from the credential.
     */
    override fun getUserId(): String? = null

    override fun getAccessToken(): String? = credential?.accessToken

    override fun getProfile(): AuthProviderProfile? = null
}
