/*
 * Reads screen geometry for a context through WindowManager and system resources. screenSize and
 * realScreenSize both fall back to 800x480 in landscape or 480x800 otherwise when the query fails
 * or reports a width under 100. realScreenSize defers to screenSize below API 17. The companion
 * instance starts null, and KeyboardDetector requires it to be set.
 */
package app.util2

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.WindowManager

class DisplayInfo
constructor(val context: Context) {
    
    // Converts using the default display's metrics; 10dp at density 2.0 gives 20 pixels, rounded
    // to the nearest int.
    fun dpToPx(dp: Float): Int {
        val displayMetrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(displayMetrics)
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
            displayMetrics))
    }
    
    val screenSize: Point
        get() {
            var size: Point? = null
            try {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val d = wm.defaultDisplay
                size = Point()
                d.getSize(size)
            } catch (e: Exception) {
            }
            
            // A failed lookup leaves size null or at 0x0, so both cases take the orientation-based
            // default.
            if (size == null || size.x < 100) {
                val orientation = context.resources.configuration.orientation
                size = if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                    Point(800, 480)
                else
                    Point(480, 800)
            }
            return size
        }
    
    val realScreenSize: Point
        get() {
            // getRealSize exists only from API 17, so older devices use screenSize instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return screenSize
            }
            var size: Point? = null
            try {
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val d = wm.defaultDisplay
                size = Point()
                try {
                    d.getRealSize(size)
                } catch (e: Exception) {
                }
                
            } catch (e: Exception) {
            }
            
            if (size == null || size.x < 100) {
                val orientation = context.resources.configuration.orientation
                size = if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                    Point(800, 480)
                else
                    Point(480, 800)
            }
            return size
        }
    
    val statusBarHeight: Int
        get() {
            var result = 0
            // Looks up the platform dimen status_bar_height by name, returning 0 below API 21 or
            // when the resource is absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val resourceId = context.resources.getIdentifier("status_bar_height",
                    "dimen", "android")
                if (resourceId > 0) {
                    result = context.resources.getDimensionPixelSize(resourceId)
                }
            }
            return result
        }
    
    val navigationBarHeight: Int
        get() {
            var result = 0
            // Same lookup for navigation_bar_height; 0 means the value is unknown or the version
            // is below API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val resourceId = context.resources.getIdentifier("navigation_bar_height",
                    "dimen", "android")
                if (resourceId > 0) {
                    result = context.resources.getDimensionPixelSize(resourceId)
                }
            }
            return result
        }
    
    companion object {
        /**
         * Stays null until assigned; KeyboardDetector throws IllegalStateException while it is
         * null.
         */
        var instance: DisplayInfo? = null
    }
}
