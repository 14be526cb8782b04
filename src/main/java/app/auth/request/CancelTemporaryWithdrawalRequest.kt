/*
 * Builds the gateway request for the cancelTemporaryWithdrawal action: the token, API version and
 * app ID go to GatewayRequest, and userId goes into the body.
 */
package app.auth.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

class CancelTemporaryWithdrawalRequest : GatewayRequest {

    constructor(userId: String, accessToken: String, serverApiVersion: String, appId: String) : super(
        action = "cancelTemporaryWithdrawal",
        accessToken = accessToken,
        serverApiVersion = serverApiVersion,
        appId = appId
    ) {
        // 사용자 ID
        addBodyParam("userId", userId)
    }

}
