/*
 * Before showing, matches the dialog's window to its host activity so the dialog keeps the
 * activity's immersive full-screen look. It finds the activity as the base context of a wrapper or
 * as the context itself. It then copies the parent window's flags and system UI visibility, adds
 * its own, and makes the background and navigation bar transparent. When no activity is found, the
 * window setup is skipped but the dialog is still shown.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import res.AppStyles
import app.util2.VersionCheck

/**
 * A [Dialog] theme for the app.
 */
open class ThemedDialog : Dialog {
    constructor(context: Context) : super(context)

    override fun show() {
        val window = window

        if (window != null) {
            val context = context
            val contextWrapper = context as? ContextWrapper
            val baseContext = contextWrapper?.baseContext
            val activity = baseContext as? Activity
            // An Activity is itself a ContextWrapper whose baseContext is not an Activity, so it
            // resolves through the second check. A wrapper directly around an activity resolves
            // through baseContext. A wrapper two levels deep resolves to null.
            val parentActivity = activity ?: if (context is Activity) context else null

            if (parentActivity != null) {
                val parentWindow = parentActivity.window
                val attributes = window.attributes
                // Starting from the parent's flags carries over its full-screen flags.
                // NOT_TOUCH_MODAL lets outside touches reach the windows behind,
                // WATCH_OUTSIDE_TOUCH still reports them to the dialog, and DIM_BEHIND darkens the
                // activity.
                attributes.flags = parentWindow.attributes.flags or
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND

                attributes.windowAnimations = AppStyles.dialogAnimation
                window.attributes = attributes

                // navigationBarColor exists only from API 21, hence the version check.
                if (VersionCheck.isLollipopOrLater) {
                    window.navigationBarColor = Color.TRANSPARENT
                }

                // ADJUST_NOTHING keeps the soft keyboard from resizing or panning the dialog.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                // Adds hide-navigation with sticky immersive mode to the activity's own flags, so
                // the dialog starts with the same hidden bars.
                val systemUiVisibility = parentWindow.decorView.systemUiVisibility or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

                // Not focusable while being shown
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

                window.decorView.systemUiVisibility = systemUiVisibility
            }
        }

        // The window is added while it is still not focusable; the flag is cleared right after, so
        // the dialog can take input.
        super.show()

        // Focusable again once shown
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
