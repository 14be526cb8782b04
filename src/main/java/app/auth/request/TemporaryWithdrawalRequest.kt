/*
 * Builds the temporaryWithdrawal gateway request: the token, API version and app ID go to
 * GatewayRequest, and userId is added to the body.
 */
package app.auth.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * 임시 탈퇴를 요청한다.
 *
 */
internal class TemporaryWithdrawalRequest : GatewayRequest {

    constructor(userId: String, accessToken: String, serverApiVersion: String, appId: String) : super(
        action = "temporaryWithdrawal",
        accessToken = accessToken,
        serverApiVersion = serverApiVersion,
        appId = appId
    ) {
        // 사용자 ID
        addBodyParam("userId", userId)
    }

}
