/*
 * Builds the withdraw gateway request. The access token may be null, and userId is added to the
 * body without any argument check.
 */
package app.auth.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * 탈퇴를 요청한다.
 *
 */
internal class WithdrawRequest : GatewayRequest {

    constructor(userId: String, accessToken: String?, serverApiVersion: String, appId: String) : super(
        action = "withdraw",
        accessToken = accessToken,
        serverApiVersion = serverApiVersion,
        appId = appId
    ) {
        // 사용자 ID
        addBodyParam("userId", userId)
    }

}
