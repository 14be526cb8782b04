/*
 * Builds the tos updateTerms request: the terms sequence number and user id go into the body, and
 * each key of the JSON payload is copied, with its value, as a query parameter.
 */
package app.gamebase.terms

import gamebase.websocket.WebSocketRequest
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import org.json.JSONObject

internal class TermsUpdateRequest(termsSeq: Int, userId: String, payload: JSONObject) :
    WebSocketRequest(
        "tos", "updateTerms", GamebaseSystemInfo.getInstance().getServerApiVersion(), GamebaseSystemInfo.getInstance().getAppId(), Gamebase.getAccessToken(), 5) {
    init {
        addBodyParam("termsSeq", termsSeq)
        addBodyParam("userId", userId)
        val keys = payload.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            addQueryParam(key, payload[key])
        }
    }

    companion object
}
