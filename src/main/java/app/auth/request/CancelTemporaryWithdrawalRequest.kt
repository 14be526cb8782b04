package app.auth.request

import com.pridalio.android.gamebase.auth.request.b_2

class CancelTemporaryWithdrawalRequest : b_2 {

    /**
     * No argument checks are done here; userId is put into the request as given.
     */
    constructor(userId: String, accessToken: String, serverApiVersion: String, appId: String) : super(
        action = "cancelTemporaryWithdrawal",
        accessToken = accessToken,
        serverApiVersion = serverApiVersion,
        appId = appId
    ) {
        // 사용자 ID
        d("userId", userId)
    }

}
