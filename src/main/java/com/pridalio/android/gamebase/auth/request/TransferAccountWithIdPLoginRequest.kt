/*
 * Builds the "transferAccountWithIdPLogin" request. Like IdPLoginRequest, it sends provider
 * credentials and device details, and it also adds an "account" map holding the id and password.
 */
package com.pridalio.android.gamebase.auth.request

import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential

class TransferAccountWithIdPLoginRequest(
    id: String?,
    password: String?,
    providerConfiguration: AuthProviderConfiguration,
    providerCredential: AuthProviderCredential,
    serverApiVersion: String,
    appId: String
) : GatewayRequest(
    "transferAccountWithIdPLogin",
    null,
    serverApiVersion,
    appId
) {

    init {
        addQueryParam("idPInfo", providerInfo(providerConfiguration, providerCredential))
        addQueryParam("member", memberInfo())
        // id and password are put as given, even when null, because no filtering is applied here
        // as it is in providerInfo.
        addQueryParam("account", object : HashMap<String, String?>() {
            init {
                put("id", id)
                put("password", password)
            }
        })
    }

}
