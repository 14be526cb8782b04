package app.auth.request

import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * 클라이언트에서 강제 매핑을 요청할 때 사용된다.
 */
internal class AddMappingForciblyRequest : GatewayRequest {

    /**
     * 강제 매핑 요청을 생성한다.
     *
     * @param userId 현재 사용자의 게임 베이스 사용자 ID
     * @param currentUserAccessToken 현재 사용자의 사용자 액세스 토큰
     * @param forcingMappingTicket 강제 매핑 정보
     * @param serverApiVersion 서버 API 버전
     * @param appId 게임 베이스 앱 ID
     */
    constructor(
        userId: String,
        currentUserAccessToken: String,
        forcingMappingTicket: ForcingMappingTicket,
        serverApiVersion: String,
        appId: String
    ) : super(
        action = "addMappingForcibly",
        accessToken = currentUserAccessToken,
        serverApiVersion = serverApiVersion,
        appId = appId
    ) {
        // 사용자 ID
        addBodyParam("userId", userId)

        // 강제매핑 키가 존재할 경우
        val forcingMappingKey = forcingMappingTicket.forcingMappingKey
        // Each ticket field that is null is left out of the request rather than sent as null, so
        // the server sees only the keys that are present.
        if (forcingMappingKey != null) {
            // 강제매핑 키
            addBodyParam("forcingMappingKey", forcingMappingKey)
        }

        // 매핑할 사용자 ID
        val mappedUserId = forcingMappingTicket.mappedUserId
        // Like the key above, a null mapped user ID is left out of the request entirely, not sent
        // as an empty value.
        if (mappedUserId != null) {
            // 매핑할 사용자 ID
            addBodyParam("mappedUserId", mappedUserId)
        }

        // 매핑할 토큰 정보
        addQueryParam(
            "tokenInfo",
            hashMapOf(
                "idPCode" to forcingMappingTicket.idPCode,
                "accessToken" to forcingMappingTicket.accessToken
            )
        )
    }

}
