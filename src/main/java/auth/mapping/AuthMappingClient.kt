/*
 * Sends account-mapping requests (add, forced add by ticket, forced add by key, remove) over the
 * Gamebase web socket and turns each reply into a call on the caller's callback. Each public
 * method logs, checks its arguments with ArgumentChecks, builds a request object carrying
 * serverApiVersion and appId, and hands it to webSocket.request with a lambda. The lambda routes
 * the reply to a private handler, which parses an AuthToken from the response JSON and then
 * reports it. Each handler checks cases in a fixed order: transport exception, missing response,
 * missing token, unsuccessful response, and finally success.
 */
package auth.mapping

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.request.AddMappingRequest
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import app.validation.ArgumentChecks
import app.auth.request.AddMappingForciblyRequest
import app.auth.request.RemoveMappingRequest
import gamebase.websocket.ApiResponse
import transport.RequestInfo
import errors.ErrorFactory
import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential

/**
 * Implements AuthMappingApi. The shared constructor values serverApiVersion and appId are copied
 * into every request this class builds.
 */
class AuthMappingClient(
    mGamebaseWebSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String
) : AuthMappingApi {
    /**
     * The single socket through which all four public methods send their requests and receive
     * their replies.
     */
    private val webSocket = mGamebaseWebSocket

    override fun addMappingForcedByTicket(
        userId: String,
        currentUserAccessToken: String,
        forcingMappingTicket: ForcingMappingTicket,
        callback: AuthMappingApi.AddMappingCallback
    ) {
        Logger.d(TAG, "requestAddMapping forcibly()")

        // Empty arguments are rejected here, before any request is built or sent. The ticket's
        // forcingMappingKey, idPCode and accessToken are each checked under their own names.
        ArgumentChecks.requireNotEmpty(userId, "userId")
        ArgumentChecks.requireNotEmpty(currentUserAccessToken, "currentUserAccessToken")
        ArgumentChecks.requireNotEmpty(forcingMappingTicket.forcingMappingKey, "forcingMappingKey")
        ArgumentChecks.requireNotEmpty(forcingMappingTicket.idPCode, "idPCode")
        ArgumentChecks.requireNotEmpty(forcingMappingTicket.accessToken, "mappedUserAccessToken")

        // The whole ticket is passed into the request as is, not split into fields.
        val addMappingRequest =
            AddMappingForciblyRequest(userId, currentUserAccessToken, forcingMappingTicket, serverApiVersion, appId)

        // The lambda passes `this` as the client argument, so the handler's error helpers run on
        // this same instance.
        webSocket.request(addMappingRequest) { requestInfo, response, exception ->
            onForcedAddMappingResponse(callback, this, requestInfo, response, exception)
        }
    }

    /**
     * Only userId and forcingMappingKey are checked. The configuration and credential go into the
     * request unchecked.
     */
    override fun addMappingForcedByKey(
        userId: String,
        accessToken: String,
        forcingMappingKey: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: AuthMappingApi.AddMappingCallback
    ) {
        Logger.d(TAG, "requestAddMapping forcibly()")

        ArgumentChecks.requireNotEmpty(userId, "userId")
        ArgumentChecks.requireNotEmpty(forcingMappingKey, "forcingMappingKey")

        // Uses the same request class as addMapping, but with the flag set to true and
        // forcingMappingKey passed along. The key is the only other difference from that call.
        val addMappingRequest = AddMappingRequest(
            userId,
            accessToken,
            true,
            forcingMappingKey,
            authProviderConfiguration,
            authProviderCredential,
            serverApiVersion,
            appId
        )

        webSocket.request(addMappingRequest) { requestInfo, response, exception ->
            onAddMappingWithKeyResponse(callback, this, requestInfo, response, exception)
        }
    }

    /**
     * Every argument must be non-empty. The reply goes to a RemoveMappingCallback rather than an
     * AddMappingCallback.
     */
    override fun removeMapping(
        providerName: String,
        userId: String,
        accessToken: String,
        callback: AuthMappingApi.RemoveMappingCallback
    ) {
        Logger.d(TAG, "requestRemoveMapping()")

        ArgumentChecks.requireNotEmpty(providerName, "providerName")
        ArgumentChecks.requireNotEmpty(userId, "userId")
        ArgumentChecks.requireNotEmpty(accessToken, "accessToken")

        val removeMappingRequest = RemoveMappingRequest(providerName, userId, accessToken, serverApiVersion, appId)

        webSocket.request(removeMappingRequest) { requestInfo, response, exception ->
            onRemoveMappingResponse(callback, this, requestInfo, response, exception)
        }
    }

    override fun addMapping(
        userId: String,
        accessToken: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: AuthMappingApi.AddMappingCallback
    ) {
        Logger.d(TAG, "requestAddMapping()")

        ArgumentChecks.requireNotEmpty(userId, "userId")
        // The configuration and credential are checked only for null, unlike userId, which is
        // checked for emptiness.
        ArgumentChecks.requireNotNull(authProviderConfiguration, "providerConfiguration")
        ArgumentChecks.requireNotNull(authProviderCredential, "providerCredential")

        // This is the key-less form of AddMappingRequest, with the flag set to false.
        val addMappingRequest = AddMappingRequest(
            userId,
            accessToken,
            false,
            authProviderConfiguration,
            authProviderCredential,
            serverApiVersion,
            appId
        )

        webSocket.request(addMappingRequest) { requestInfo, response, exception ->
            onAddMappingResponse(callback, this, requestInfo, response, exception)
        }
    }

    /**
     * Used when a reply arrives without an exception but its JSON does not yield an AuthToken. The
     * error uses the shared DOMAIN and code 3999, the same pair as createNullResponseError, so
     * only the message tells the two errors apart.
     */
    private fun createAuthTokenParseError(): GamebaseException {
        Logger.w(TAG, "authToken parsing failed.")
        return GamebaseError.newErrorWithAppendMessage(
            DOMAIN,
            3999,
            "authToken parsing failed."
        )
    }

    /**
     * Used when the socket reports neither an exception nor a response.
     */
    private fun createNullResponseError(): GamebaseException {
        Logger.w(TAG, "GamebaseException is null but response is null, too!")
        return GamebaseError.newErrorWithAppendMessage(
            DOMAIN,
            3999,
            "GamebaseException is null but response is null, too!"
        )
    }

    /**
     * Handles the reply to addMapping. requestInfo is accepted but never read.
     */
    private fun onAddMappingResponse(
        callback: AuthMappingApi.AddMappingCallback,
        client: AuthMappingClient,
        requestInfo: RequestInfo?,
        response: ApiResponse?,
        exception: GamebaseException?
    ) {
        // Auth token

        var authToken: AuthToken? = null
        // The parse runs before any check, so a token found in the body can still reach onError
        // when the socket also reports an exception. Any parse failure is only logged at verbose
        // level, and authToken then stays null.
        try {
            val responseJson = response?.json
            if (responseJson != null) {
                authToken = ValueObject.fromJson(responseJson, AuthToken::class.java)
            }
        } catch (e: Exception) {
            Logger.v(TAG, e.message)
        }

        // Example: exception set and response JSON parses gives onError(token, exception).
        // Exception set and response null gives onError(null, exception).
        if (exception != null) {
            // 웹소켓 레벨에서 에러가 난 경우
            callback.onError(authToken, exception)
            return
        }
        // Reached only when exception is null. A null response here always yields onError(null,
        // null-response error).
        if (response == null) {
            // msg 에 response 에 대한 정보가 없을 경우
            callback.onError(null, client.createNullResponseError())
            return
        }
        // This check comes before isSuccessful. An unsuccessful reply whose body does not parse
        // into an AuthToken is therefore reported with the 3999 parse error, not the server's own
        // error.
        if (authToken == null) {
            // response 에 유효한 auth token 이 없을 경우
            callback.onError(null, client.createAuthTokenParseError())
            return
        }

        // 응답의 성공 / 실패 여부 판단
        if (!response.isSuccessful) {
            // 요청이 실패한 경우
            Logger.v(TAG, "Request addMapping failed (" + response.json + ")")
            // The server's failure is turned into a GamebaseException by ErrorFactory, tagged with
            // the operation name. The parsed token is still passed along with the error.
            callback.onError(
                authToken,
                ErrorFactory.fromResponse(
                    response,
                    DOMAIN,
                    "addMapping"
                )
            )
            return
        }

        Logger.d(TAG, "Request addMapping successful")
        Logger.i(TAG, "authToken received")

        // Reached only with no exception, a non-null response, a parsed token and isSuccessful
        // true.
        callback.onSuccess(authToken)
    }

    /**
     * Handles the reply to addMappingForcedByKey. Its steps, log messages and error operation name
     * are the same as in onAddMappingResponse.
     */
    private fun onAddMappingWithKeyResponse(
        callback: AuthMappingApi.AddMappingCallback,
        client: AuthMappingClient,
        requestInfo: RequestInfo?,
        response: ApiResponse?,
        exception: GamebaseException?
    ) {
        // Auth token

        var authToken: AuthToken? = null
        try {
            val responseJson = response?.json
            if (responseJson != null) {
                authToken = ValueObject.fromJson(responseJson, AuthToken::class.java)
            }
        } catch (e: Exception) {
            Logger.v(TAG, e.message)
        }

        if (exception != null) {
            // 웹소켓 레벨에서 에러가 난 경우
            callback.onError(authToken, exception)
            return
        }
        if (response == null) {
            // msg 에 response 에 대한 정보가 없을 경우
            callback.onError(null, client.createNullResponseError())
            return
        }
        if (authToken == null) {
            // response 에 유효한 auth token 이 없을 경우
            callback.onError(null, client.createAuthTokenParseError())
            return
        }

        // 응답의 성공 / 실패 여부 판단
        if (!response.isSuccessful) {
            // 요청이 실패한 경우
            Logger.v(TAG, "Request addMapping failed (" + response.json + ")")
            callback.onError(
                authToken,
                ErrorFactory.fromResponse(
                    response,
                    DOMAIN,
                    "addMapping"
                )
            )
            return
        }

        Logger.d(TAG, "Request addMapping successful")
        Logger.i(TAG, "authToken received")

        callback.onSuccess(authToken)
    }


    /**
     * Handles the reply to addMappingForcedByTicket. It follows the same order of checks as the
     * other handlers.
     */
    private fun onForcedAddMappingResponse(
        callback: AuthMappingApi.AddMappingCallback,
        client: AuthMappingClient,
        requestInfo: RequestInfo?,
        response: ApiResponse?,
        exception: GamebaseException?
    ) {
        // Auth token

        var authToken: AuthToken? = null
        // This gives the same result as the response?.json guard used in the other handlers.
        // When response is null, no parse is attempted and authToken stays null.
        if (response != null) {
            try {
                authToken = ValueObject.fromJson(response.json, AuthToken::class.java)
            } catch (e: Exception) {
                Logger.v(TAG, e.message)
            }
        }

        // The token parsed above, possibly null, goes out with the socket's exception.
        if (exception != null) {
            // 웹소켓 레벨에서 에러가 난 경우
            callback.onError(authToken, exception)
            return
        }
        if (response == null) {
            // msg 에 response 에 대한 정보가 없을 경우
            callback.onError(null, client.createNullResponseError())
            return
        }
        if (authToken == null) {
            // response 에 유효한 auth token 이 없을 경우
            callback.onError(null, client.createAuthTokenParseError())
            return
        }

        // 응답의 성공 / 실패 여부 판단
        if (!response.isSuccessful) {
            // 요청이 실패한 경우
            Logger.v(TAG, "Request addMappingForcibly failed (" + response.json + ")")
            // The log text says addMappingForcibly, but the error is still tagged with the
            // operation name "addMapping".
            callback.onError(
                authToken,
                ErrorFactory.fromResponse(
                    response,
                    DOMAIN,
                    "addMapping"
                )
            )
            return
        }

        Logger.d(TAG, "Request addMappingForcibly successful")
        Logger.i(TAG, "authToken received")

        callback.onSuccess(authToken)
    }

    /**
     * Handles the reply to removeMapping. It uses the same checks and order as the add handlers
     * but reports through RemoveMappingCallback.
     */
    private fun onRemoveMappingResponse(
        callback: AuthMappingApi.RemoveMappingCallback,
        client: AuthMappingClient,
        requestInfo: RequestInfo?,
        response: ApiResponse?,
        exception: GamebaseException?
    ) {
        var authToken: AuthToken? = null
        try {
            val responseJson = response?.json
            if (responseJson != null) {
                authToken = ValueObject.fromJson(responseJson, AuthToken::class.java)
            }
        } catch (e: Exception) {
            Logger.v(TAG, e.message)
        }

        if (exception != null) {
            // 웹소켓 레벨에서 에러가 난 경우
            callback.onError(authToken, exception)
            return
        }
        if (response == null) {
            // msg 에 response 에 대한 정보가 없을 경우
            callback.onError(null, client.createNullResponseError())
            return
        }
        // Even a successful removal is reported as an error if the reply carries no parseable
        // AuthToken.
        if (authToken == null) {
            // response 에 유효한 auth token 이 없을 경우
            callback.onError(null, client.createAuthTokenParseError())
            return
        }

        // 응답의 성공 / 실패 여부 판단
        if (!response.isSuccessful) {
            // 요청이 실패한 경우
            Logger.v(TAG, "Request removeMapping failed (" + response.json + ")")
            callback.onError(
                authToken,
                ErrorFactory.fromResponse(
                    response,
                    DOMAIN,
                    "removeMapping"
                )
            )
            return
        }

        Logger.d(TAG, "Request removeMapping successful")
        Logger.i(TAG, "authToken received")

        // On success the caller receives the new AuthToken parsed from the removal reply.
        callback.onSuccess(authToken)
    }

    /**
     * TAG labels every Logger call in this class. DOMAIN is the error domain for both 3999 errors
     * and for ErrorFactory results.
     */
    companion object {
        private const val TAG = "AuthMapping"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.mapping.AuthMapping"
    }
}
