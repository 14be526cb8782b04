/*
 * Callback sending an error-level Preferences report tagged ENCRYPTION_FORCE_DELETED, carrying
 * only the given error log as a user field.
 */
package com.pridalio.android.gamebase

import logger.LogLevel

internal class PreferencesEncryptionForceDeletedAction(
    private val errorLog: String,
    private val report: GamebaseInternalReport
) : () -> Unit {
    fun reportEncryptionForceDeleted() {
        val userFields = toStringMap("GBErrorLog" to errorLog)
        buildReport(
            null,
            LogLevel.ERROR,
            getStandardStabilityCodeFunc,
            report,
            userFields,
            "Preferences",
            null,
            "ENCRYPTION_FORCE_DELETED"
        )
    }

    override fun invoke() {
        reportEncryptionForceDeleted()
    }
}
