package app.display

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import com.pridalio.android.gamebase.webview.WebViewActivity
import kotlin.math.roundToInt

/**
 * Converts an unscaled density independent pixel unit to
 * equivalent pixels depending on device density.
 *
 * @return converted value
 */
fun dpToPx(dp: Float, context: Context): Int {
    // Rounds half up, so a converted 2.5 becomes 3.
    return WebViewActivity.dpToPx(dp, context).roundToInt()
}

/**
 * Converts an unscaled density independent pixel unit to
 * equivalent pixels depending on device density.
 *
 * @return converted value
 */
fun dpToPxInt(dp: Int, context: Context): Int {
    return dpToPx(dp.toFloat(), context)
}

/**
 * Converts pixels to density independent pixels, rounded to the nearest integer.
 *
 * @return converted value
 */
fun pxToDp(px: Float, context: Context): Int {
    return WebViewActivity.pxToDp(px, context).roundToInt()
}

/**
 * 디스플레이 사이즈를 리턴합니다.
 */
fun getWindowSize(context: Context): Point {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    var pair: Pair<Int, Int>
    // On API 30+, window bounds minus system bar insets, which are taken even while the bars are
    // hidden.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val metrics = windowManager.currentWindowMetrics
        val insets = metrics.windowInsets
            .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
        // Example: bounds 1080x2400 with top 80 and bottom 126 insets gives 1080x2194.
        pair = Pair(
            metrics.bounds.width() - insets.left - insets.right,
            metrics.bounds.height() - insets.bottom - insets.top
        )
    } else {
        // Before API 30, the default display's metrics, with no inset subtraction.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        pair = Pair(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }
    return Point(pair.first, pair.second)
}

/**
 * decor view의 사이즈를 리턴합니다.
 */
fun getDecorViewSize(baseActivity: Activity): Pair<Int, Int> {
    // Both values are 0 until the decor view has been laid out.
    return Pair(baseActivity.window.decorView.width, baseActivity.window.decorView.height)
}
