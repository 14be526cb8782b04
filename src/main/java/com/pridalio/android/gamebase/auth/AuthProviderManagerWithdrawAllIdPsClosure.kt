/*
 * Withdraws every named provider concurrently in the supplied scope and waits for all results.
 * Failed withdrawals are only logged, so the optional callback still receives null.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlin.coroutines.suspendCoroutine

/**
 * Withdraws all given providers concurrently, logs every failure and then notifies the callback.
 */
internal class AuthProviderManagerWithdrawAllIdPsClosure(
    private val providers: Set<String>,
    private val callback: GamebaseCallback?,
    private val manager: AuthProviderManager,
    private val activity: Activity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each provider runs in its own async job, and awaitAll suspends until every job
        // completes. With no providers, the method goes straight to the callback.
        val results = providers.map { providerName ->
            scope.async {
                suspendCoroutine<Pair<String, GamebaseException?>> {
                    // ProviderResultCallback resumes this coroutine with a pair of the provider
                    // name and whatever exception withdraw reports. A non-null second value marks
                    // that provider as failed below.
                    manager.withdraw(activity, providerName, ProviderResultCallback(it, providerName))
                }
            }
        }.awaitAll()
        results.filter { it.second != null }
            .forEach { Logger.v("AuthProviderManager", "idPWithdraw(${it.first}) Failed : ${it.second}") }
        callback?.onCallback(null)
    }
}
