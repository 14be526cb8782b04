/*
 * Shows one shared LoadingPopup over the most recent BaseDialog, 300 ms after a request, on the
 * main thread. showDelayed sets showPending and reposts the single delayed task, and showPopup
 * builds the popup only if that flag is still set. dismissPopup clears the flag first, so a queued
 * task that runs later does nothing. All state sits in singleton fields: the flag and a weak
 * reference to the last popup, so the registry alone never keeps a popup alive.
 */
package ui.popup

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import app.log2.Logger2
import app.ui.PermissionFragment
import app.ui.dialog.BaseDialog
import java.lang.ref.WeakReference

object BackHandlerRegistry {
    private var currentPopup: WeakReference<PopupWindow>? = null
 /**
  * True from showDelayed until the delayed task runs or dismissPopup is called; isPopupShowing
  * counts this time as showing.
  */
 private var showPending = false
    private val mainHandler = Handler(Looper.getMainLooper())
    private val logger = Logger2.factory.create("ProgressDialogHelper")

    private fun showPopup(
        activity: Activity,
        dismissWhenTouchOutside: Boolean,
        listener: View.OnClickListener?
    ) {
        if (activity.isFinishing) {
            showPending = false
            return
        }
        // False here means dismissPopup ran during the delay, so nothing is built.
        if (showPending) {
            try {
                val popup = LoadingPopup(activity, dismissWhenTouchOutside)
                popup.dismissListener = listener

                val fragmentManager = activity.getFragmentManager()
                val fragment = fragmentManager.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG")
                // The popup is anchored only when the fragment's last listener is a BaseDialog
                // that has a window; in any other case it is created but not shown.
                if (fragment is PermissionFragment && fragment.listeners.isNotEmpty()) {
                    val dialog: BaseDialog? =
                        fragment.listeners[fragment.listeners.size - 1] as? BaseDialog
                    dialog?.let { baseDialog ->
                        val rootView = baseDialog.getWindow()
                        rootView?.let { window ->
                            popup.showAtLocation(window.getDecorView().getRootView(), Gravity.CENTER, 0, 0)
                        }
                    }
                }
                // Stored even when showAtLocation was not reached, so a later isPopupShowing reads
                // the popup's own isShowing.
                currentPopup = WeakReference<PopupWindow>(popup)
                showPending = false
            } catch (e: Exception) {
                showPending = false
                logger.logThrowable(e)
            }
        }
    }

    fun isPopupShowing(): Boolean {
        return try {
            if (showPending)
                return true

            val ref = currentPopup
            if (ref == null)
                return false

            // The popup may already be collected, since only a weak reference is held.
            if (ref.get() == null)
                return false

            currentPopup!!.get()!!.isShowing
        } catch (e: Exception) {
            logger.logThrowable(e)
            false
        }
    }

    fun dismissPopup() {
        showPending = false
        try {
            if (isPopupShowing()) {
                // Reached only with a live popup, because showPending is already false, so a true
                // result came from the reference check.
                currentPopup!!.get()!!.dismiss()
                currentPopup = null
            }
        } catch (e: Exception) {
            logger.logThrowable(e)
        }
    }

    fun showDelayed(activity: Activity, dismissWhenTouchOutside: Boolean) {
        this.showDelayed(activity, dismissWhenTouchOutside, null)
    }

    fun showDelayed(
        activity: Activity, dismissWhenTouchOutside: Boolean, listener: View.OnClickListener?
    ) {
        // A new call replaces any task still waiting, so only one popup is created.
        showPending = true
        mainHandler.removeCallbacksAndMessages(null)
        // The lambda holds the activity strongly until it runs; showPopup then rechecks
        // isFinishing before using it.
        mainHandler.postDelayed({
            showPopup(
                activity,
                dismissWhenTouchOutside,
                listener
            )
        }, 300)
    }
}
