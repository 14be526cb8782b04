/*
 * Builds the tos queryTerms request with the server API version, app id and current access token,
 * and fills its body at construction from the user id plus the USIM and device country codes and
 * languages.
 */
package app.gamebase.terms

import gamebase.websocket.WebSocketRequest
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo

/**
 * 약관 내역 가져오기 API
 * tos/queryTerms 호출
 */
internal class TermsQueryRequest(userId: String?) :
    WebSocketRequest("tos", "queryTerms", GamebaseSystemInfo.getInstance().getServerApiVersion(), GamebaseSystemInfo.getInstance().getAppId(), Gamebase.getAccessToken(), 5) {

    init {
        // A null userId leaves the key out of the body.
        if (userId != null) {
            addBodyParam("userId", userId)
        }
        addBodyParam("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM())
        addBodyParam("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice())
        addBodyParam("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode())
        // Unlike the other values, the device language is asserted non-null, so a null here throws
        // during construction.
        addBodyParam("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode()!!)
    }

    companion object
}
