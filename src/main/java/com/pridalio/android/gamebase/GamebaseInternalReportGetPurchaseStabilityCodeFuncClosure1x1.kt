package com.pridalio.android.gamebase

import java.util.Locale

// The category argument is ignored; the code depends only on the stability body.
internal class GamebaseInternalReportGetPurchaseStabilityCodeFuncClosure1x1(private val stabilityBody: String) : (String) -> String {

    /**
     * Example: body "consume" gives "GB_IAP_CONSUME" for any category.
     */
    override fun invoke(category: String): String {
        return "GB_IAP_$stabilityBody".uppercase(Locale.ROOT)
    }
}
