package appleid

import android.content.Context
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.auth.AuthMemberWebViewLoginBase
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.base.log.Logger
import app.validation.ParamValidator
import app.gamebase.auth.AuthProviderConfiguration
import com.pridalio.android.gamebase.base.JsonUtil

class AppleIdAuthAdapter : AuthMemberWebViewLoginBase() {
    override fun getAdapterVersion(): String = "2.65.0"

    override fun loginActivityClass(): Class<AppleIdWebLoginActivity> = AppleIdWebLoginActivity::class.java

    /**
     * Initialises the base first, then checks the service id in launching info only when getError()
     * is still null.
     */
    override fun initialize(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration) {
        super.initialize(applicationContext, authProviderConfiguration)
        Logger.d("AuthAppleId", "Auth AppleId Adapter Version: ${getAdapterVersion()}")
        // An already present value is kept, so launching info never overrides it.
        if (getError() != null) {
            return
        }
        val launchingInfo = JsonUtil.toMap(Gamebase.Launching.getLaunchingInformations().toJsonString())
        // The key is built from currentProviderName(), so each provider reads its own launching.app.idP entry.
        setError(ParamValidator.getString(launchingInfo, "launching.app.idP.${currentProviderName()}.serviceId"))
    }

    /**
     * Sign in with Apple JS sub code, as sent under two different key names here and in loginParams().
     */
    override fun credentialParams(): Map<String, String> {
        return mapOf("sub_code" to "sign_in_with_apple_js")
    }

    override fun loginParams(): Map<String, String> {
        return mapOf("socialNetworkingServiceSubCode" to "sign_in_with_apple_js")
    }
}
