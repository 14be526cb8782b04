/*
 * Runs a command through a rule object and keeps per-key report state in preferences.
 * ignoreDuplicatedCommand builds a namespaced preference key, reads any stored JSON and parses it
 * into a ReportedInfoContainer. It then hands rule.tryExecute the current time, that container, a
 * callback that writes an updated container back as JSON, a callback that deletes the entry, and
 * the command. clearDuplicationCheck deletes the same entry directly, so both paths must derive
 * their key through duplicationCheckerKey.
 */
package com.pridalio.android.gamebase.internalreport

import gallator.GallaTor
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer

const val INTERVAL_MULTIPLIER = 2.0
const val DEFAULT_STEP = 1L

const val MILLIS_PER_SECOND = 1000L
const val MILLIS_PER_MINUTE = 60L * MILLIS_PER_SECOND
const val MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE
/**
 * Evaluates to 86,400,000 (24 × 60 × 60 × 1000).
 */
const val MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR

const val MAX_INTERVAL_STEP = 3
const val MAX_RETRY_COUNT = 5

fun ignoreDuplicatedCommand(
    key: String,
    rule: GallaTor,
    command: () -> Unit
) {
    val prefKey = duplicationCheckerKey(key)
    val reportedInfo = readReportedInfo(prefKey)

    rule.tryExecute(
        System.currentTimeMillis(),
        ReportedInfoContainer.from(reportedInfo),
        { PreferencesUtil.putString(prefKey, it.toJsonString()) },
        prefKey.getRemovePreferenceFunc(),
        command
    )
}

private fun readReportedInfo(duplicationCheckerKey: String) =
    if (PreferencesUtil.contains(duplicationCheckerKey)) {
        PreferencesUtil.getString(duplicationCheckerKey, null)
    } else {
        null
    }

private fun String.getRemovePreferenceFunc(): () -> Unit {
    return { PreferencesUtil.remove(this) }
}

internal fun clearDuplicationCheck(key: String) {
    val duplicationCheckerKey = duplicationCheckerKey(key)

    val removePreference = duplicationCheckerKey.getRemovePreferenceFunc()
    removePreference.invoke()
}

private fun duplicationCheckerKey(key: String) = "gamebase.internal.report.duplication.checker.$key"
