/*
 * Builds the removeMapping request. It checks all three nullable arguments, then sends the
 * provider name under the key idPCode with userId and accessToken in the body.
 */
package app.auth.request

import app.validation.ArgumentChecks
import com.pridalio.android.gamebase.auth.request.GatewayRequest

class RemoveMappingRequest(providerName: String?, userId: String?, accessToken: String?, serverApiVersion: String, appId: String) :
        GatewayRequest(action = "removeMapping", accessToken = accessToken, serverApiVersion = serverApiVersion, appId = appId) {

    init {
        ArgumentChecks.checkNotEmpty(providerName, "providerName")
        ArgumentChecks.checkNotEmpty(userId, "userId")
        ArgumentChecks.checkNotEmpty(accessToken, "accessToken")
        // The !! operators throw NullPointerException if a null value gets past the checks above.
        addBodyParam("idPCode", providerName!!)
        addBodyParam("userId", userId!!)
        addBodyParam("accessToken", accessToken!!)
    }

}
