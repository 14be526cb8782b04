/*
 * Defines the temporary-withdrawal contract as two suspend methods that implementers supply, plus
 * default callback-style wrappers around them. Each wrapper launches a coroutine through
 * CoroutineLauncher and returns at once, and the callback runs later from that coroutine, or is
 * skipped when null.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import app.util.CoroutineLauncher
import app.util.TermsOutcome
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseException

interface TemporaryWithdrawable {
    /**
     * Splits the TermsOutcome into the callback's two arguments: Success passes the info with a
     * null error, and Fail passes null data with the exception.
     */
    fun requestTemporaryWithdrawal(userId: String, accessToken: String, callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) {
        CoroutineLauncher.launch(name = "TemporaryWithdrawable.requestTemporaryWithdrawal") {
            when(val outcome = requestTemporaryWithdrawalSuspend(userId, accessToken)) {
                is TermsOutcome.Success -> { callback?.onCallback(outcome.value, null) }
                is TermsOutcome.Fail -> { callback?.onCallback(null, outcome.value) }
            }
        }
    }

    suspend fun requestTemporaryWithdrawalSuspend(userId: String, accessToken: String): TermsOutcome<GamebaseException, TemporaryWithdrawalInfo>

    /**
     * The suspend result passes straight through, so onCallback receiving null means the cancel
     * succeeded.
     */
    fun cancelTemporaryWithdrawal(userId: String, accessToken: String, callback: GamebaseCallback?) {
        CoroutineLauncher.launch(name = "TemporaryWithdrawable.cancelTemporaryWithdrawal") {
            val e = cancelTemporaryWithdrawalSuspend(userId, accessToken)
            callback?.onCallback(e)
        }
    }

    suspend fun cancelTemporaryWithdrawalSuspend(userId: String, accessToken: String): GamebaseException?
}
