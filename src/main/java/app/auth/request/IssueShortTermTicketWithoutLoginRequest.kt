/*
 * Builds the issueShortTermTicketWithoutLogin request. It passes a null access token, so no
 * logged-in session is needed; the API version and app ID still come from GamebaseSystemInfo.
 */
package app.auth.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo

class IssueShortTermTicketWithoutLoginRequest(shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo) :
        GatewayRequest(
                action = "issueShortTermTicketWithoutLogin",
                accessToken = null,
                serverApiVersion = GamebaseSystemInfo.getInstance().serverApiVersion,
                appId = GamebaseSystemInfo.getInstance().appId
        ) {
    init {
        // userId, purpose 설정
        addBodyParam("userId", shortTermsTicketRequestInfo.userId);
        // The body matches the logged-in variant, and expiresIn is clamped the same way, for
        // example -5 becomes 1.
        addBodyParam("purpose", shortTermsTicketRequestInfo.purpose);

        // ExpiresIn 범위 체크 및 설정
        addBodyParam("expiresIn", ExpiresInLimiter.clampExpiresIn(shortTermsTicketRequestInfo.expiresIn));
    }
}
