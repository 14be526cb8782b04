/*
 * Holds the stored state for one duplication-checked key: the first issue time, the last issue
 * time, an occurred flag and an interval step, all but the first defaulting to zero or false.
 */
package com.pridalio.android.gamebase.internalreport.rule

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

data class ReportedInfoContainer constructor(
    val initIssueTime: Long,
    val lastIssueTime: Long = 0,
    val issueOccurred: Boolean = false,
    val intervalStep: Int = 0
) : ValueObject() {
    companion object {
        @JvmStatic
        @Keep
        fun from(jsonStr: String?): ReportedInfoContainer? {
            // Null, empty or unparsable JSON all yield null, so a missing preference and a corrupt
            // one look the same.
            if (jsonStr.isNullOrEmpty()) {
                return null
            }

            return try {
                fromJson(jsonStr, ReportedInfoContainer::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun toString(): String {
        return toJsonString() ?: "null"
    }
}
