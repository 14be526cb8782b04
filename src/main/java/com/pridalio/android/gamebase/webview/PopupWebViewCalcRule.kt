package com.pridalio.android.gamebase.webview

import androidx.annotation.Keep

/**
 * Popup web view calculation rule.
 *
 * Unit used when calculating width x height. [RATIO] means a ratio. [DP] means Dp.
 */
@Keep
object PopupWebViewCalcRule {
    /**
     * Width and height come from widthRatio and heightRatio.
     */
    const val RATIO = 0
    /**
     * Width and height come from widthDp and heightDp.
     */
    const val DP = 1
}
