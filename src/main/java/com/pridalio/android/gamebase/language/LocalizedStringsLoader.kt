/*
 * Wraps an abstract load, which returns raw localized strings or null, in result-returning and
 * time-limited variants. loadWithResultBlocking turns null into a failure with no exception and
 * text into a success. loadWithResultFuture runs that same call on a new single-thread executor
 * and waits for it, while loadWithStringFuture does the same for the raw string. Each future
 * variant creates and shuts down its own executor on every call.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import localization.StringLoader
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal abstract class LocalizedStringsLoader : StringLoader {
    fun loadWithResultBlocking(context: Context, target: String, saveToDisk: Boolean = true): LocalizedStringsResult {
        val localizedStringsRaw = this@LocalizedStringsLoader.load(context, target, saveToDisk)

        return when (localizedStringsRaw) {
            null -> LocalizedStringsResult.failure(null as String?, null)
            else -> LocalizedStringsResult.success(localizedStringsRaw)
        }
    }

    fun loadWithResultFuture(context: Context, target: String, saveToDisk: Boolean = true): LocalizedStringsResult {
        val executor = Executors.newSingleThreadExecutor()

        val task = executor.submit<LocalizedStringsResult> {
            loadWithResultBlocking(context, target, saveToDisk)
        }

        return try {
            // Waits at most 3000 ms; a timeout, an interruption or an exception thrown inside the
            // task (wrapped in ExecutionException) each cancel the task with interruption and
            // become a failure carrying that exception.
            task.get(3000, TimeUnit.MILLISECONDS)
        } catch (exception: InterruptedException) {
            task.cancel(true)
            LocalizedStringsResult.failure(null as String?, exception)
        } catch (exception: ExecutionException) {
            task.cancel(true)
            LocalizedStringsResult.failure(null as String?, exception)
        } catch (exception: TimeoutException) {
            task.cancel(true)
            LocalizedStringsResult.failure(null as String?, exception)
        } catch (exception: Exception) {
            task.cancel(true)
            LocalizedStringsResult.failure(null as String?, exception)
        } finally {
            // shutdown lets the worker thread end once the task stops, instead of leaving an idle
            // thread alive.
            executor.shutdown()
        }
    }

    fun loadWithStringFuture(context: Context, target: String, saveToDisk: Boolean = true): String? {
        val executor = Executors.newSingleThreadExecutor()

        val task = executor.submit<String?> {
            load(context, target, saveToDisk)
        }

        return try {
            // A timeout or failure returns null, the same value load gives when it finds nothing,
            // so callers cannot tell the two apart.
            task.get(3000, TimeUnit.MILLISECONDS)
        } catch (exception: Exception) {
            task.cancel(true)
            null
        } finally {
            executor.shutdown()
        }
    }

    abstract override fun load(context: Context, target: String, saveToDisk: Boolean): String?
}
