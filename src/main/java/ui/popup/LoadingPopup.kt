/*
 * A full-screen PopupWindow over an inflated loading layout, with its behavior chosen by
 * dismissWhenTouchOutside. When true, the background is transparent and the window is touchable,
 * so a tap on the container or a touch outside dismisses it. When false, a parsed ARGB color is
 * drawn behind the content and the window is not touchable. Every dismissal, whatever its cause,
 * reaches dismissListener through the OnDismissListener, with the content view as the argument.
 */
package ui.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import app.util2.VersionCheck
import res.AppStyles
import res.ErrorViewIds
import res.LayoutIds

class LoadingPopup(context: Context, dismissWhenTouchOutside: Boolean) : PopupWindow(context) {
    /**
     * JvmField exposes a plain field; BackHandlerRegistry assigns it right after construction,
     * before the popup is shown.
     */
    @JvmField
    var dismissListener: View.OnClickListener? = null

    companion object {
        private fun notifyDismiss(popup: LoadingPopup) {
            // Nothing is reported when no listener was set.
            popup.dismissListener?.onClick(popup.contentView)
        }
        private fun dismissOnClick(dismissWhenTouchOutside: Boolean, popup: LoadingPopup, view: View) {
            val dismiss = dismissWhenTouchOutside
            if (dismiss) {
                popup.dismiss()
            }
        }
    }

    init {
        val contentView = LayoutInflater.from(context).inflate(LayoutIds.popupLayout, null)
        setContentView(contentView)
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT for both sizes, so the popup fills its
        // anchor's window.
        setWidth(-1)
        setHeight(-1)
        val dismiss = dismissWhenTouchOutside
        setOnDismissListener { notifyDismiss(this) }
        if (dismiss) {
            // A color of 0 is fully transparent, so only the content layout is visible.
            setBackgroundDrawable(ColorDrawable(0))
        } else {
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#b3000000")))
        }
        setAnimationStyle(AppStyles.popupAnimation)
        if (dismiss) {
            setTouchable(true)
            isOutsideTouchable = true
        } else {
            setTouchable(false)
            isOutsideTouchable = false
        }
        // The same window type value is applied either directly or, on older releases, through
        // reflection.
        if (VersionCheck.instance.isMarshmallowOrLater) {
            setWindowLayoutType(1999)
        } else {
            // Вызов через рефлексию, если прямой вызов недоступен
            val methods = PopupWindow::class.java.methods
            for (method in methods) {
                // Only the first public method with this name is tried; the loop stops whether or
                // not the call succeeds, and a failure is only printed.
                if (method.name == "setWindowLayoutType") {
                    try {
                        method.invoke(this@LoadingPopup, 1999)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    break
                }
            }
        }
        // The safe call skips the tap handler when the layout has no container view.
        contentView.findViewById<View>(ErrorViewIds.popupContainer)
            ?.setOnClickListener { v -> dismissOnClick(dismissWhenTouchOutside, this, v) }
        // Only ACTION_OUTSIDE touches are handled there; any other touch falls through to normal
        // popup handling.
        setTouchInterceptor(OutsideTouchListener(dismiss, this))
    }

    class OutsideTouchListener(
        private val dismissWhenTouchOutside: Boolean,
        private val popup: LoadingPopup
    ) : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val cancel = event.action == MotionEvent.ACTION_OUTSIDE
            // Returning true consumes the outside touch after dismissing; false lets the popup
            // process the event as usual.
            return if (cancel && dismissWhenTouchOutside) {
                popup.dismiss()
                true
            } else {
                false
            }
        }
    }
}
