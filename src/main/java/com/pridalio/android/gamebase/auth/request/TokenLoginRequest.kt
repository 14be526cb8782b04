/*
 * Builds the "tokenLogin" request. requestId fills GatewayRequest's accessToken argument, the
 * provider token goes under "tokenInfo" through buildTokenInfo, and device details go under
 * "member".
 */
package com.pridalio.android.gamebase.auth.request

class TokenLoginRequest(
    providerName: String,
    requestId: String?,
    payloadAccessToken: String,
    subCode: String?,
    extraParams: Map<String, Any>?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest(
    "tokenLogin",
    requestId,
    serverApiVersion,
    appId
) {

    init {
        addQueryParam("tokenInfo", buildTokenInfo(providerName, payloadAccessToken, subCode, extraParams))
        addQueryParam("member", memberInfo())
    }
}
