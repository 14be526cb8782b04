/*
 * Builds the gateway "addMapping" request, which attaches another identity provider to an existing
 * userId. Both constructors put userId and forcing in the body, provider credentials under
 * "idPInfo" and device details under "member". The first constructor defaults forcing to false.
 * The second also sends forcingMappingKey and defaults forcing to true. In both, requestId is
 * passed to GatewayRequest as its accessToken argument.
 */
package com.pridalio.android.gamebase.auth.request

import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential
import app.validation.ArgumentChecks

class AddMappingRequest : GatewayRequest {

    constructor(
        userId: String,
        requestId: String?,
        forcing: Boolean = false,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        serverApiVersion: String,
        appId: String
    ) : super(
        "addMapping",
        requestId,
        serverApiVersion,
        appId
    ) {
        // userId is checked before any parameter is added to the request.
        ArgumentChecks.assertNotNullOrEmpty(userId, "userId")

        addBodyParam("userId", userId)
        addBodyParam("forcing", forcing)

        addQueryParam("idPInfo", providerInfo(authProviderConfiguration, authProviderCredential))
        addQueryParam("member", memberInfo())
    }

    /**
     * forcingMappingKey has no default, so a call that supplies it by name selects this overload.
     */
    constructor(
        userId: String,
        requestId: String?,
        forcing: Boolean = true,
        forcingMappingKey : String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        serverApiVersion: String,
        appId: String
    ) : super(
        "addMapping",
        requestId,
        serverApiVersion,
        appId
    ) {
        ArgumentChecks.assertNotNullOrEmpty(userId, "userId")

        addBodyParam("userId", userId)
        addBodyParam("forcing", forcing)
        addBodyParam("forcingMappingKey", forcingMappingKey)

        addQueryParam("idPInfo", providerInfo(authProviderConfiguration, authProviderCredential))
        addQueryParam("member", memberInfo())
    }

}
