package app.auth.request

import app.validation.ArgumentChecks
import com.pridalio.android.gamebase.auth.request.b_2

class RemoveMappingRequest(providerName: String?, userId: String?, accessToken: String?, serverApiVersion: String, appId: String) :
        b_2(action = "removeMapping", accessToken = accessToken, serverApiVersion = serverApiVersion, appId = appId) {

    /**
     * All three values are checked as not empty before use, which is why the !! below cannot
     * throw.
     */
    init {
        ArgumentChecks.checkNotEmpty(providerName, "providerName")
        ArgumentChecks.checkNotEmpty(userId, "userId")
        ArgumentChecks.checkNotEmpty(accessToken, "accessToken")
        // The provider name is sent under the key "idPCode".
        d("idPCode", providerName!!)
        d("userId", userId!!)
        d("accessToken", accessToken!!)
    }

}
