/*
 * Picks a loading view by device memory. Devices with room get an ImageView backed by the
 * loading_indicator drawable; others get a lighter indeterminate ProgressBar.
 */
package loading

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import res.R


class LoadingViewFactory : LoadingIndicator() {

    private fun isHighMemoryDevice(context: Context): Boolean {
        val memInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memInfo)
        // memoryClass is the per-app heap limit in megabytes. A device reporting 128 with
        // lowMemory false counts as high memory; one reporting exactly 64 does not.
        return (activityManager.memoryClass > 64) && !memInfo.lowMemory
    }

    override fun createLoadingView(activity: Activity): View {
        return if (isHighMemoryDevice(activity)) {
            ImageView(activity).apply {
                setBackgroundResource(R.drawable.loading_indicator)
            }
        } else {
            ProgressBar(activity).apply {
                isIndeterminate = true
            }
        }
    }
}
