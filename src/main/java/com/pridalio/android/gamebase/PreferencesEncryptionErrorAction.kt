/*
 * Callback sending an error-level Preferences report tagged ENCRYPTION_ERROR with function name
 * and error log fields.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import logger.LogLevel

internal class PreferencesEncryptionErrorAction(
    private val funcName: String?,
    private val errorLog: String?,
    private val gbException: GamebaseException?,
    private val report: GamebaseInternalReport,
) : () -> Unit {
    fun reportEncryptionError() {
        // Uses errorLog unless null or empty, then the exception message, then an empty string
        // when no exception exists.
        val log = if (!errorLog.isNullOrEmpty()) errorLog else (if (gbException != null) gbException.message else "")
        val userFields = toStringMap(
            "GBFunctionName" to funcName.toString(),
            "GBErrorLog" to log,
        )
        buildReport(
            gbException,
            LogLevel.ERROR,
            getStandardStabilityCodeFunc,
            report,
            userFields,
            "Preferences",
            null,
            "ENCRYPTION_ERROR"
        )
    }

    override fun invoke() {
        reportEncryptionError()
    }
}
