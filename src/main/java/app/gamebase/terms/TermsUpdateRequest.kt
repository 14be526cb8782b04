package app.gamebase.terms

import app.gamebase.request.ServerRequest
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import org.json.JSONObject

/**
 * Posts a terms update; termsSeq and userId go as parameters, agreement data as payload.
 */
internal class TermsUpdateRequest(termsSeq: Int, userId: String, payload: JSONObject) :
    ServerRequest(
        "tos", "updateTerms", GamebaseSystemInfo.getInstance().getServerApiVersion(), GamebaseSystemInfo.getInstance().getAppId(), Gamebase.getAccessToken(), 5) {
    init {
        putParameter("termsSeq", termsSeq)
        putParameter("userId", userId)
        // Each top-level payload key is copied separately; a duplicate key overwrites any earlier
        // value.
        val keys = payload.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            putPayload(key, payload[key])
        }
    }

    companion object
}
