/*
 * Base for analytics WebSocket requests to the presence service. The subclass supplies the API id,
 * and construction fills in the version, app id, game id, user identity and device info from the
 * base info and system info.
 */
package analytics2

import com.pridalio.android.gamebase.GamebaseSystemInfo
import gamebase.websocket.WebSocketRequest

open class PresenceRequest(
    apiId: String,
    baseInfo: AnalyticsRequestBaseInfo
) : WebSocketRequest(
    "presence",
    apiId,
    baseInfo.serverApiVersion,
    baseInfo.appId,
    baseInfo.gameId,
    WEBSOCKET_VERSION) {
    init {
        // userId goes into the body, while the other identity fields and device data go into query
        // params; each null optional is skipped.
        baseInfo.userId?.let { addBodyParam("userId", it) }
        baseInfo.idPCode?.let { addQueryParam("idPCode", it) }
        baseInfo.thirdIdPCode?.let { addQueryParam("thirdIdPCode", it) }
        addQueryParam("appId", baseInfo.appId)
        addQueryParam("clientVersion", baseInfo.clientVersion)
        addQueryParam("deviceModel", GamebaseSystemInfo.getInstance().deviceModel)
        addQueryParam("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        addQueryParam("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
        addQueryParam("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)
    }

    companion object {
        private const val WEBSOCKET_VERSION = 5
    }
}
