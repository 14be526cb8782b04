package progress

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The spinner the popup web view shows while its page loads. It appears only when loading lasts
 * longer than the given delay, so a quick page shows none; hide() also cancels a pending show.
 */
class ProgressIndicator {
    /**
     * Bound to the main looper, so the delayed show always adds its view on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var overlay: View? = null
    private var pending: Runnable? = null

    /**
     * @param cancelable a touch on the overlay hides it
     * @param dimBackground the overlay darkens what is behind it
     * @param delayMs how long loading may last before the spinner shows
     */
    fun show(activity: Activity, cancelable: Boolean, dimBackground: Boolean, delayMs: Int) {
        // Clears any earlier overlay and pending show first. Without this, a second show would
        // leave an untracked layer on screen, or a stale runnable that hide() can no longer
        // cancel.
        hide()
        val show = Runnable {
            // Cleared before the view is built, so a later hide() only has the overlay to remove.
            pending = null
            // The activity may have begun finishing during the delay; nothing is added then.
            if (activity.isFinishing) return@Runnable
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return@Runnable
            val layer = FrameLayout(activity).apply {
                // 0x66 alpha is about 40 percent black.
                if (dimBackground) setBackgroundColor(Color.argb(0x66, 0, 0, 0))
                // Clickable even when not cancelable, so touches stop here and never reach the
                // page beneath.
                isClickable = true
                if (cancelable) setOnClickListener { hide() }
                addView(ProgressBar(activity).apply { isIndeterminate = true },
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            }
            content.addView(layer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            overlay = layer
        }
        // Kept so hide() can cancel the post if loading ends before delayMs passes.
        pending = show
        handler.postDelayed(show, delayMs.toLong())
    }

    fun hide() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
        val layer = overlay ?: return
        overlay = null
        (layer.parent as? ViewGroup)?.removeView(layer)
    }
}
