/*
 * Builds the getTransferAccount gateway request. The access token may be null, and userId passes
 * through ArgumentChecks before it is added to the body.
 */
package app.auth.request

import app.validation.ArgumentChecks
import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * 게임 데이터 이관 계정 조회 요청을 수행한다.
 *
 */
class GetTransferAccountRequest(userId: String, accessToken: String?, serverApiVersion: String, appId: String) :
        GatewayRequest(action = "getTransferAccount", accessToken = accessToken, serverApiVersion = serverApiVersion, appId = appId) {

    init {
        ArgumentChecks.checkNotEmpty(userId, "userId")
        addBodyParam("userId", userId)
    }
}
