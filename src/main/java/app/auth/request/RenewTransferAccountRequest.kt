/*
 * Builds the renewTransferAccount request. userId must pass the check. The two enum names are sent
 * as query parameters, and an account map holding the id and password is also sent as a query
 * parameter.
 */
package app.auth.request

import app.validation.ArgumentChecks
import app.util.StringUtil
import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import java.util.HashMap

/**
 * 게임 데이터 이관을 위한 Transfer Account 정보를 갱신한다.
 *
 */
class RenewTransferAccountRequest(userId: String?, accessToken: String?, renewalModeType: RenewalModeType, renewalTargetType: RenewalTargetType,
                                  id: String?, password: String?, serverApiVersion: String, appId: String) :
        GatewayRequest(action = "renewTransferAccount", accessToken = accessToken, serverApiVersion = serverApiVersion, appId = appId) {

    init {
        ArgumentChecks.checkNotEmpty(userId, "userId")

        addBodyParam("userId", userId!!)

        addQueryParam("renewalModeType", renewalModeType.name)
        addQueryParam("renewalTargetType", renewalTargetType.name)

        // The map keeps both keys even when a value is null, so the account object always has id
        // and password entries.
        val account = HashMap<String, String?>()
        // Values that StringUtil.isNullOrEmpty flags are stored as null, so an id of "" is sent as
        // null and not as an empty string.
        account["id"] = if (StringUtil.isNullOrEmpty(id)) null else id
        account["password"] = if (StringUtil.isNullOrEmpty(password)) null else password

        addQueryParam("account", account)
    }
}
