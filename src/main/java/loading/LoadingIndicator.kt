/*
 * show posts the overlay build to the UI thread and hide removes it. The wanted flag lets a hide
 * that comes before the posted build cancel that build. At most one overlay exists per indicator,
 * and subclasses can replace the centered view by overriding createLoadingView.
 */
package loading

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A loading overlay laid over the activity's content while a request runs: a dimmed, touch-eating
 * layer with the view createLoadingView makes (an indeterminate ProgressBar unless overridden).
 */
open class LoadingIndicator {
    private var overlay: View? = null
    /**
     * Written on the caller's thread and read inside the posted block; volatile so that read sees
     * the latest show or hide.
     */
    @Volatile private var wanted = false

    open fun createLoadingView(activity: Activity): View = ProgressBar(activity).apply { isIndeterminate = true }

    fun show(activity: Activity?) {
        if (activity == null) {
            return
        }
        wanted = true
        activity.runOnUiThread {
            // Skips the build when hide ran after show posted it, and when an overlay already
            // exists, so repeated shows add no second layer.
            if (!wanted || overlay != null) {
                return@runOnUiThread
            }
            // An activity without a content view gets no overlay, and nothing is stored.
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@runOnUiThread
            val layer = FrameLayout(activity).apply {
                setBackgroundColor(Color.argb(0x66, 0, 0, 0))
                // Being clickable, the layer takes every touch, so the views under it can't be
                // used while it shows.
                isClickable = true
                addView(createLoadingView(activity), FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
            content.addView(layer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            overlay = layer
        }
    }

    fun hide() {
        wanted = false
        val layer = overlay ?: return
        overlay = null
        // Removal is posted to the layer's queue, and the parent check covers a layer that is not
        // attached.
        layer.post { (layer.parent as? ViewGroup)?.removeView(layer) }
    }
}
