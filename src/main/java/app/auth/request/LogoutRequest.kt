/*
 * Builds the logout gateway request. The access token is handed to GatewayRequest and is also sent
 * again as a body parameter, after both values pass the checks.
 */
package app.auth.request

import app.validation.ArgumentChecks
import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 *
 * 로그아웃을 요청한다.
 */
internal class LogoutRequest(userId: String, accessToken: String, serverApiVersion: String, appId: String) :
        GatewayRequest(action = "logout", accessToken = accessToken, serverApiVersion = serverApiVersion, appId = appId) {

    init {
        ArgumentChecks.checkNotNull(userId, "userId")
        ArgumentChecks.checkNotNull(accessToken, "accessToken")
        // userId, 사용자 id
        addBodyParam("userId", userId)
        // accessToken, 액세스 토큰
        addBodyParam("accessToken", accessToken)
    }

}
