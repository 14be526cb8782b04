package com.pridalio.android.gamebase.solvalix.util

import android.content.Context
import android.content.res.Configuration
import com.pridalio.android.gamebase.webview.WebViewActivity
import kotlin.math.roundToInt

/** Sizes and orientation as the notice views and their pages use them. */
object DisplayUtil {
    fun dpToPx(context: Context, dp: Int): Float = WebViewActivity.dpToPx(dp.toFloat(), context)

    /**
     * Rounded to the nearest whole dp; a half rounds up, e.g. 37.5 becomes 38.
     */
    fun pxToDp(px: Float, context: Context): Int = WebViewActivity.pxToDp(px, context).roundToInt()

    /** The orientation as the notice page reads it from its "orientation" query parameter. */
    fun orientationName(orientation: Int): String = when (orientation) {
        // ORIENTATION_UNDEFINED and any other value map to "undefined".
        Configuration.ORIENTATION_LANDSCAPE -> "landscape"
        Configuration.ORIENTATION_PORTRAIT -> "portrait"
        else -> "undefined"
    }
}
