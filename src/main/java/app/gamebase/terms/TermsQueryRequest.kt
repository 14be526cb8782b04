package app.gamebase.terms

import app.gamebase.request.ServerRequest
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo

/**
 * 약관 내역 가져오기 API
 * tos/queryTerms 호출
 */
internal class TermsQueryRequest(userId: String?) :
    ServerRequest("tos", "queryTerms", GamebaseSystemInfo.getInstance().getServerApiVersion(), GamebaseSystemInfo.getInstance().getAppId(), Gamebase.getAccessToken(), 5) {

    /**
     * userId is sent only when given; the server then queries without a user.
     */
    init {
        if (userId != null) {
            putParameter("userId", userId)
        }
        // Country and language codes accompany every query.
        putParameter("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM())
        putParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice())
        putParameter("displayLanguage", GamebaseSystemInfo.getInstance().getDisplayLanguageCode())
        // Throws if the device language code is null.
        putParameter("deviceLanguage", GamebaseSystemInfo.getInstance().getDeviceLanguageCode()!!)
    }

    companion object
}
