/*
 * Declares four asynchronous transfer-account operations: issue, query, renew, and transfer
 * through IdP login. Each takes a user id and a gamebase token and reports through its own
 * callback interface. Issue, query and renew deliver TransferAccountInfo, while login delivers an
 * AuthToken. Every failure method gets a non-null GamebaseException and a nullable result. Renewal
 * also takes a TransferAccountRenewConfiguration. IdP login takes a provider configuration and
 * credential and is the only operation that accepts a null user id.
 */
package auth.transfer

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import app.gamebase.auth.AuthProviderConfiguration
import app.gamebase.auth.AuthProviderCredential

internal interface AuthTransferApi {
    fun issueTransferAccount2(
        userId: String,
        gamebaseToken: String?,
        callback: IssueCallback,
    )

    fun queryTransferAccount2(
        userId: String,
        gamebaseToken: String?,
        callback: QueryCallback,
    )

    fun renewTransferAccount2(
        userId: String,
        gamebaseToken: String?,
        configuration: TransferAccountRenewConfiguration,
        callback: RenewCallback,
    )

    fun requestTransferAccountWithIdpLogin2(
        userId: String?,
        gamebaseToken: String?,
        configuration: AuthProviderConfiguration,
        credential: AuthProviderCredential,
        callback: LoginCallback,
    )

    /**
     * The three info callbacks have the same shape but are separate types, so one cannot be passed
     * to a different operation by mistake.
     */
    interface IssueCallback {
        fun onFailure(
            transferAccountInfo: TransferAccountInfo?,
            exception: GamebaseException,
        )

        fun onSuccess(transferAccountInfo: TransferAccountInfo)
    }

    interface LoginCallback {
        fun onFailure(
            authToken: AuthToken?,
            exception: GamebaseException,
        )

        fun onSuccess(authToken: AuthToken)
    }

    interface QueryCallback {
        fun onFailure(
            transferAccountInfo: TransferAccountInfo?,
            exception: GamebaseException,
        )

        fun onSuccess(transferAccountInfo: TransferAccountInfo)
    }

    interface RenewCallback {
        fun onFailure(
            transferAccountInfo: TransferAccountInfo?,
            exception: GamebaseException,
        )

        fun onSuccess(transferAccountInfo: TransferAccountInfo)
    }
}
