/*
 * Callback object that reports a purchase error, tagged CONSUMABLE_LIST, from its stored
 * exception, report and user fields.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import java.util.HashMap

internal class OnItemListOfNotConsumedAction(
    private val gbException: GamebaseException,
    private val report: GamebaseInternalReport,
    private val userFields: HashMap<String, String>,
) : () -> Unit {
    fun reportNotConsumed() {
        reportPurchaseError(
            gbException,
            report,
            userFields,
            "CONSUMABLE_LIST"
        )
    }

    /**
     * Lets the instance serve as any () -> Unit callback.
     */
    override fun invoke() {
        reportNotConsumed()
    }
}
