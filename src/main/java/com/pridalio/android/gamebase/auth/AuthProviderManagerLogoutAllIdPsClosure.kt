/*
 * Logs out of every named provider concurrently and waits for all of them to finish. It then logs
 * each failure at verbose level and passes null to the optional callback, even when some logouts
 * failed.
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
 * Logs out of all given providers concurrently, logs every failure and then notifies the callback.
 */
internal class AuthProviderManagerLogoutAllIdPsClosure(
    private val providers: Set<String>,
    private val callback: GamebaseCallback?,
    private val manager: AuthProviderManager,
    private val activity: Activity?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // One async job is started per provider in the given scope, so the logouts overlap. An
        // empty set gives an empty list, and the callback fires at once.
        val results = providers.map { providerName ->
            scope.async {
                // Suspends until the continuation is resumed with the provider name and its
                // result. If it is never resumed, awaitAll never returns and the callback is never
                // reached.
                suspendCoroutine<Pair<String, GamebaseException?>> {
                    manager.logout(activity, providerName, IdPLogoutContinuationCallback(it, providerName))
                }
            }
        }.awaitAll()
        results.filter { it.second != null }
            .forEach { Logger.v("AuthProviderManager", "idPLogout(${it.first}) Failed : ${it.second}") }
        callback?.onCallback(null)
    }
}
