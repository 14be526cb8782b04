/*
 * Builds the "idPLogin" gateway request with no access token. At construction, the init block
 * attaches provider credentials under "idPInfo" and device details under "member".
 */
package com.pridalio.android.gamebase.auth.request

import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential

class IdPLoginRequest(
    providerConfiguration: AuthProviderConfiguration,
    providerCredential: AuthProviderCredential,
    serverApiVersion: String,
    appId: String
) : GatewayRequest(
    "idPLogin",
    null,
    serverApiVersion,
    appId
) {

    init {
        addQueryParam("idPInfo", providerInfo(providerConfiguration, providerCredential))
        addQueryParam("member", memberInfo())
    }

}
