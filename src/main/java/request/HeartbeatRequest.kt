package request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import gamebase.websocket.WebSocketRequest

/**
 * The heartbeat GamebaseHeartbeat sends every two minutes while a user is logged in: it tells the
 * presence server that the user's session (the IdP it logged in with, its third IdP code) is alive.
 * The user's access token travels in the access-token header.
 */
class HeartbeatRequest(
    userId: String,
    accessToken: String,
    sessionKey: String,
    extra: String
) : WebSocketRequest(
    "presence",
    "heartbeat",
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    accessToken,
    TIMEOUT_SECONDS
) {
    init {
        addBodyParam("userId", userId)
        // sessionKey is sent as idPCode.
        addQueryParam("idPCode", sessionKey)
        // An empty extra sends no thirdIdPCode parameter at all.
        if (extra.isNotEmpty()) {
            addQueryParam("thirdIdPCode", extra)
        }
        addQueryParam("clientVersion", GamebaseSystemInfo.getInstance().appVersion)
    }

    companion object {
        /**
         * Seconds the request may wait for its answer.
         */
        private const val TIMEOUT_SECONDS = 10
    }
}
