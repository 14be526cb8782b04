/*
 * Groups three LaunchingStability values, one each for alpha, beta and real, as a value object.
 */
package com.pridalio.android.gamebase.internal.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.launching.data.LaunchingStability

internal data class InternalReportStability(
        val alpha: LaunchingStability,
        val beta: LaunchingStability,
        val real: LaunchingStability,
) : ValueObject() {
    /**
     * Replaces the data-class toString with ValueObject's toJsonString output.
     */
    override fun toString(): String {
        return toJsonString()
    }
}
