package auth.mapping

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.base.GamebaseException
import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential

/**
 * Gamebase AuthMappingApi
 * Gamebase 의 계정 연동 정보를 제어하기 위한 API
 */
interface AuthMappingApi {
    /**
     * 계정 연동 강제
     *
     *
     * 신규 생성된, 또는 현재 로그인 중인 이 게임의 아이디에 다른 외부 계정을 강제로 동기화 하도록 합니다.
     *
     * @param userId 계정 연동 대상이 될 이 게임의 유저 식별자
     * @param userAccessToken 계정 연동 대상이 될 이 게임의 유저 식별자에 대한 access token
     * @param forcingMappingTicket 연동에 필요한 외부계정 정보
     * @param callback 계정 연동 강제 결과 콜백
     */
    fun addMappingForcedByTicket(
        userId: String,
        userAccessToken: String,
        forcingMappingTicket: ForcingMappingTicket,
        callback: AddMappingCallback
    )

    /**
     * 계정 연동 강제
     *
     *
     * 신규 생성된, 또는 현재 로그인 중인 이 게임의 아이디에 다른 외부 계정을 강제로 동기화 하도록 합니다.
     *
     * @param userId 계정 연동 대상이 될 이 게임의 유저 식별자
     * @param userAccessToken 계정 연동 대상이 될 이 게임의 유저 식별자에 대한 access token
     * @param forcingMappingKey 계정 연동 강제에 사용할 키
     * @param authProviderConfiguration 계정 연동 대상 외부 계정에 대한 provider configuration 정보
     * @param authProviderCredential 계정 연동 대상 외부 계정에 대한 provider credential 정보
     * @param callback 계정 연동 강제 결과 콜백
     */
    fun addMappingForcedByKey(
        userId: String,
        userAccessToken: String,
        forcingMappingKey: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: AddMappingCallback
    )

    /**
     * 계정 연동 해제
     *
     *
     * 특정 이 게임의 유저와 외부 계정간 연동된 키를 해제합니다.
     *
     * @param providerName 해제할 외부 계정 종류
     * @param userId 게임 유저 식별자
     * @param accessToken 해제할 이 게임의 유저 식별자에 대한 access token
     * @param callback 계정 연동 해제 시도 결과 콜백
     */
    fun removeMapping(providerName: String, userId: String, accessToken: String, callback: RemoveMappingCallback)

    /**
     * 계정 연동
     *
     *
     * 특정 계정과 이 게임의 계정을 연동시킵니다.
     *
     * @param userId 계정 연동 대상(기존에 있는) 이 게임의 유저 식별자
     * @param userAccessToken 계정 연동 대상(기존에 있는) 이 게임의 유저 식별자에 대한 access token
     * @param authProviderConfiguration 계정 연동 시도 대상 외부 계정에 대한 provider configuration 정보
     * @param authProviderCredential 계정 연동 대상 외부 계정에 대한 provider credential 정보
     * @param callback 계정 연동 시도 결과 콜백
     */
    fun addMapping(
        userId: String,
        userAccessToken: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: AddMappingCallback
    )

    /**
     * Shared by addMapping, addMappingForcedByKey and addMappingForcedByTicket. The client calls
     * exactly one of the two methods for each request. The token can be null in either method:
     * onError gets null when the response is missing or no token could be parsed, and can still
     * get a parsed token when the failure came from the socket or from the server.
     */
    interface AddMappingCallback {
        /**
         * 계정 연동 성공
         *
         * @param authToken 계정 연동에 대한 새로운 AuthToken
         */
        fun onSuccess(authToken: AuthToken?)

        /**
         * 계정 연동 실패
         *
         * @param authToken 계정 연동에 대한 새로운 AuthToken
         * @param exception 계정 연동 실패 정보
         */
        fun onError(authToken: AuthToken?, exception: GamebaseException)
    }

    /**
     * Same contract as AddMappingCallback. onSuccess always gets a token parsed from the response.
     * onError gets null when the response is missing or carries no parsable token.
     */
    interface RemoveMappingCallback {
        /**
         * 계정 연동 해제 성공
         *
         * @param authToken 계정 연동 해제에 대한 새로운 AuthToken
         */
        fun onSuccess(authToken: AuthToken?)

        /**
         * 계정 연동 해제 실패
         *
         * @param authToken 계정 연동 해제에 대한 새로운 AuthToken
         * @param exception 계정 연동 해제 실패 정보
         */
        fun onError(authToken: AuthToken?, exception: GamebaseException)
    }
}
