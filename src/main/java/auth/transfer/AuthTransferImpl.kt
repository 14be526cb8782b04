/*
 * Runs the four transfer-account operations by building a request that carries the user id, token,
 * serverApiVersion and appId. It sends that request through the shared GamebaseWebSocket and turns
 * the asynchronous reply into a single callback method. Every reply handler checks in the same
 * order: transport exception, missing response, unsuccessful response, then JSON parsing, stopping
 * at the first that applies. Only renewal validates its input locally first, and it fails with
 * code 3 without using the socket. Every failure passes null as the callback's first argument.
 */
package auth.transfer

import app.auth.request.GetTransferAccountRequest
import app.auth.request.IssueTransferAccountRequest
import app.auth.request.RenewTransferAccountRequest
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import errors.ErrorFactory
import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential
import gamebase.websocket.ApiResponse
import transport.RequestInfo
import java.util.regex.Pattern

/**
 * Bridges the account transfer public contract to the WebSocket transport.
 */
internal class AuthTransferImpl(
    private val mGamebaseWebSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String,
) : AuthTransferApi {
    /**
     * Shared by all four reply handlers for a reply with neither an exception nor a response; it
     * uses code 3999 under DOMAIN.
     */
    private fun newNullResponseError(): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(
            DOMAIN,
            3999,
            "response null",
        )

    /**
     * Reads all four configuration values up front and rejects the call locally when
     * isValidConfiguration fails. Otherwise it sends a RenewTransferAccountRequest and parses
     * response.result into TransferAccountInfo.
     */
    override fun renewTransferAccount2(
        userId: String,
        gamebaseToken: String?,
        configuration: TransferAccountRenewConfiguration,
            callback: AuthTransferApi.RenewCallback,
    ) {
        val modeType: RenewalModeType = configuration.getRenewalModeType()
        val targetType: RenewalTargetType = configuration.getRenewalTargetType()
        val accountId: String? = configuration.getAccountId()
        val accountPassword: String? = configuration.getAccountPassword()

        Logger.d(TAG, "renewTransferAccount()")

        // Validation runs before any request is built, so an invalid configuration calls onFailure
        // before this method returns and no network traffic happens.
        if (!isValidConfiguration(configuration)) {
            callback.onFailure(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3,
                    "The Account Password should be alphabet or number or one of the !@#$%^&*()_+-=.",
                ),
            )
            // Without this return the request would still be sent and the callback could fire a
            // second time.
            return
        }

        val socketRequest: RenewTransferAccountRequest =
            RenewTransferAccountRequest(
                userId,
                gamebaseToken,
                modeType,
                targetType,
                accountId,
                accountPassword,
                serverApiVersion,
                appId,
            )
        // Each return@request leaves only this lambda, ending the reply handling at the first
        // branch that applies.
        mGamebaseWebSocket.request(socketRequest) { requestInfo: RequestInfo?, response: ApiResponse?, exception: GamebaseException? ->
            if (exception != null) {
                Logger.d(TAG, "renewTransferAccount failed($exception).")
                callback.onFailure(null, exception)
                return@request
            }

            if (response == null) {
                Logger.d(TAG, "renewTransferAccount failed. response is null")
                callback.onFailure(null, newNullResponseError())
                return@request
            }

            // A server-side failure is logged with the raw json and turned into an exception by
            // ErrorFactory, tagged "renewTransferAccount".
            if (!response.isSuccessful) {
                Logger.v(TAG, "renewTransferAccount failed.(" + response.json + ").")
                callback.onFailure(
                    null,
                    ErrorFactory.fromResponse(
                        response,
                        DOMAIN,
                        "renewTransferAccount",
                    ),
                )
                return@request
            }

            // onSuccess runs inside the try, so an exception thrown by the caller's own callback
            // is also caught and reported through onFailure with code 4.
            try {
                callback.onSuccess(
                    ValueObject.fromJson(
                        response.result,
                        TransferAccountInfo::class.java,
                    ),
                )
            } catch (e: Exception) {
                Logger.e(
                    TAG,
                    "An exception occurred from renewTransferAccount : " + e.message,
                )

                // Code 4 wraps the caught exception as the cause of the new GamebaseError.
                val error =
                    GamebaseError.newError(
                        DOMAIN,
                        4,
                        e,
                    )
                callback.onFailure(null, error)
            }
        }
    }

    /**
     * Needs no local validation: it sends IssueTransferAccountRequest and parses response.result
     * into TransferAccountInfo.
     */
    override fun issueTransferAccount2(
        userId: String,
        gamebaseToken: String?,
        callback: AuthTransferApi.IssueCallback,
    ) {
        Logger.d(TAG, "issueTransferAccount()")

        val request =
            IssueTransferAccountRequest(
                userId,
                gamebaseToken,
                serverApiVersion,
                appId,
            )
        mGamebaseWebSocket.request(request) { requestInfo: RequestInfo?, response: ApiResponse?, exception: GamebaseException? ->
            if (exception != null) {
                Logger.d(TAG, "issueTransferAccount failed($exception).")
                callback.onFailure(null, exception)
                return@request
            }

            if (response == null) {
                Logger.d(TAG, "issueTransferAccount failed. response is null")
                callback.onFailure(null, newNullResponseError())
                return@request
            }

            if (!response.isSuccessful) {
                Logger.v(
                    TAG,
                    "Request issueTransferAccount failed (" + response.json + ")",
                )
                callback.onFailure(
                    null,
                    ErrorFactory.fromResponse(
                        response,
                        DOMAIN,
                        "issueTransferAccount",
                    ),
                )
                return@request
            }

            // Parsing comes before onSuccess, but both sit in the try, so a throwing callback
            // still leads to a code-4 onFailure.
            try {
                val transferAccountInfo =
                    ValueObject.fromJson(
                        response.result,
                        TransferAccountInfo::class.java,
                    )
                callback.onSuccess(transferAccountInfo)
            } catch (e: Exception) {
                Logger.e(
                    TAG,
                    "An exception occur when try to issueTransferAccount : " + e.message,
                )

                val error =
                    GamebaseError.newError(
                        DOMAIN,
                        4,
                        e,
                    )
                callback.onFailure(null, error)
            }
        }
    }

    /**
     * Sends GetTransferAccountRequest; failures are tagged "getTransferAccount" in ErrorFactory,
     * not with this method's name.
     */
    override fun queryTransferAccount2(
        userId: String,
        gamebaseToken: String?,
        callback: AuthTransferApi.QueryCallback,
    ) {
        Logger.d(TAG, "queryTransferAccount()")

        val request =
            GetTransferAccountRequest(
                userId,
                gamebaseToken,
                serverApiVersion,
                appId,
            )
        mGamebaseWebSocket.request(request) { requestInfo: RequestInfo?, response: ApiResponse?, exception: GamebaseException? ->
            if (exception != null) {
                Logger.d(TAG, "queryTransferAccount failed($exception).")
                callback.onFailure(null, exception)
                return@request
            }

            if (response == null) {
                Logger.d(TAG, "queryTransferAccount failed. response is null")
                callback.onFailure(null, newNullResponseError())
                return@request
            }

            if (!response.isSuccessful) {
                Logger.v(
                    TAG,
                    "Request queryTransferAccount failed (" + response.json + ")",
                )
                callback.onFailure(
                    null,
                    ErrorFactory.fromResponse(
                        response,
                        DOMAIN,
                        "getTransferAccount",
                    ),
                )
                return@request
            }

            try {
                val authConfig =
                    ValueObject.fromJson(
                        response.result,
                        TransferAccountInfo::class.java,
                    )
                callback.onSuccess(authConfig)
            } catch (e: Exception) {
                Logger.e(
                    TAG,
                    "An exception occur when try to askTransferAccount : " + e.message,
                )

                val error =
                    GamebaseError.newError(
                        DOMAIN,
                        4,
                        e,
                    )
                callback.onFailure(null, error)
            }
        }
    }

    /**
     * The request also carries the IdP configuration and credential. On success the caller
     * receives an AuthToken instead of TransferAccountInfo.
     */
    override fun requestTransferAccountWithIdpLogin2(
        userId: String?,
        gamebaseToken: String?,
        configuration: AuthProviderConfiguration,
        credential: AuthProviderCredential,
        callback: AuthTransferApi.LoginCallback,
    ) {
        Logger.d(TAG, "requestTransferAccountWithIdpLogin()")

        val request =
            TransferAccountWithIdPLoginRequest(
                userId,
                gamebaseToken,
                configuration,
                credential,
                serverApiVersion,
                appId,
            )
        mGamebaseWebSocket.request(request) { requestInfo: RequestInfo?, response: ApiResponse?, exception: GamebaseException? ->
            if (exception != null) {
                Logger.d(TAG, "requestTransferAccountWithIdpLogin failed($exception).")
                callback.onFailure(null, exception)
                return@request
            }

            if (response == null) {
                Logger.d(TAG, "requestTransferAccountWithIdpLogin failed. response is null")
                callback.onFailure(null, newNullResponseError())
                return@request
            }

            if (!response.isSuccessful) {
                Logger.v(
                    TAG,
                    "requestTransferAccountWithIdpLogin failed.(" + response.json + ").",
                )
                callback.onFailure(
                    null,
                    ErrorFactory.fromResponse(
                        response,
                        DOMAIN,
                        "transferAccountWithIdPLogin",
                    ),
                )
                return@request
            }

            try {
                // Uses response.json instead of the body, so AuthToken is mapped from
                // the top-level response.
                callback.onSuccess(
                    ValueObject.fromJson(
                        response.json,
                        AuthToken::class.java,
                    ),
                )
            } catch (e: Exception) {
                Logger.e(
                    TAG,
                    "An exception occurred from requestTransferAccountWithIdpLogin : " + e.message,
                )

                val error =
                    GamebaseError.newError(
                        DOMAIN,
                        4,
                        e,
                    )
                callback.onFailure(null, error)
            }
        }
    }

    /**
     * A missing password is accepted only in automatic renewal mode; otherwise
     * the password must consist of the allowed characters.
     */
    fun isValidConfiguration(config: TransferAccountRenewConfiguration): Boolean =
        if (config.getAccountPassword() == null &&
            config.getRenewalModeType() == RenewalModeType.AUTO
        ) {
            // Example: a null password in AUTO mode returns true here and never reaches the
            // pattern check.
            true
        } else {
            // Every other case, including a null password outside AUTO mode, is decided by
            // isValidPassword. That method returns false for null, so such a renewal is rejected
            // with code 3.
            isValidPassword(config.getAccountPassword())
        }

    /**
     * Accepts only strings made up entirely of letters, digits and !@#$%^&*()_+-=~. For example
     * "Abc_9~" passes, while "abc 1" fails because of the space.
     */
    fun isValidPassword(password: String?): Boolean {
        // The hyphen is escaped so it is a literal character, not a range between + and =.
        val pattern = Pattern.compile("[a-zA-Z0-9!@#$%^&*()_+\\-=~]*")

        if (password == null) {
            return false
        }

        val matcher = pattern.matcher(password)
        // matches() requires the whole string to fit the class, unlike find(), which would accept
        // any matching substring.
        return matcher.matches()
    }

    /**
     * TAG labels every Logger call here, and DOMAIN is the domain of every GamebaseError this
     * class creates.
     */
    companion object {
        private val TAG: String = "AuthTransfer"
        private const val DOMAIN: String = "com.pridalio.android.gamebase.auth.transfer.AuthTransfer"
    }
}
