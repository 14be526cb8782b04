/*
 * Builds the issueShortTermTicket request for a logged-in user. The access token, server API
 * version and app ID are read from Gamebase and GamebaseSystemInfo when the object is constructed,
 * and the body is filled from the ticket info.
 */
package app.auth.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo

class IssueShortTermTicketRequest(shortTermsTicketRequestInfo: ShortTermsTicketRequestInfo) :
        GatewayRequest(
                action = "issueShortTermTicket",
                accessToken = Gamebase.getAccessToken(),
                serverApiVersion = GamebaseSystemInfo.getInstance().serverApiVersion,
                appId = GamebaseSystemInfo.getInstance().appId
        ) {
    init {
        // userId, purpose 설정
        addBodyParam("userId", shortTermsTicketRequestInfo.userId);
        // ExpiresInLimiter keeps expiresIn between 1 and 300, so 0 is sent as 1 and 600 as 300.
        addBodyParam("purpose", shortTermsTicketRequestInfo.purpose);

        // ExpiresIn 범위 체크 및 설정
        addBodyParam("expiresIn", ExpiresInLimiter.clampExpiresIn(shortTermsTicketRequestInfo.expiresIn));
    }
}
