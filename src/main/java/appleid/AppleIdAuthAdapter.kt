package appleid

import android.content.Context
import com.pridalio.android.gamebase.auth.a_2
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.base.log.Logger
import util.ParamValidator
import config.AuthProviderConfiguration

class AppleIdAuthAdapter : a_2() {
    override val adapterVersion: String get() = "2.65.0"

    override fun j(): Class<AppleIdWebLoginActivity> = AppleIdWebLoginActivity::class.java

    /**
     * Initialises the base first, then fills the service id from launching info only when k() is
     * still null.
     */
    override fun e(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration) {
        super.e(applicationContext, authProviderConfiguration)
        Logger.d("AuthAppleId", "Auth AppleId Adapter Version: $adapterVersion")
        // An already present value is kept, so launching info never overrides it.
        if (k() != null) {
            return
        }
        val launchingInfo = authProviderConfiguration.getLaunchingInfo()
        // The key is built from l(), so each provider reads its own launching.app.idP entry.
        b(ParamValidator.getString(launchingInfo, "launching.app.idP.${l()}.serviceId"))
    }

    /**
     * Sign in with Apple JS sub code, as sent under two different key names here and in o().
     */
    override fun n(): Map<String, String> {
        return mapOf("sub_code" to "sign_in_with_apple_js")
    }

    override fun o(): Map<String, String> {
        return mapOf("socialNetworkingServiceSubCode" to "sign_in_with_apple_js")
    }
}
