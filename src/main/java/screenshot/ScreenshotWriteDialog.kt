/*
 * Dialog that shows the screenshot-write layout and sends a tap on its write image to the confirm
 * listener. show creates it, sets the model and listener, then displays it. setupContent inflates
 * the layout, finds the write view and attaches WriteClickListener, which reads the model and
 * listener back from the dialog.
 */
package screenshot

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.dialog.PresenterDialog
import res.ErrorViewIds
import res.LayoutIds

internal class ScreenshotWriteDialog(
    context: Activity
) : PresenterDialog<ScreenshotModel, ScreenshotModel.ConfirmListener>(context) {

    lateinit var rootView: View
    lateinit var writeImageView: View

    override fun setupContent(bundle: Bundle?) {
        // The decor view is passed as parent only for layout params; false keeps the layout from
        // being attached to it here.
        rootView = LayoutInflater.from(context).inflate(LayoutIds.screenshotWrite, window!!.decorView.rootView as ViewGroup, false)
        setContentView(rootView)

        // Must run before the listener line, since writeImageView is lateinit and reading it unset
        // throws.
        initWriteImageView()
        writeImageView.setOnClickListener(WriteClickListener(this))
    }

    /**
     * Keyboard changes are ignored; the dialog does not reposition.
     */
    override fun onKeyboardVisibilityChanged(
        keyboardVisible: Boolean,
        positionX: Int,
        positionY: Int,
        dialogHeight: Int,
        offset: Int
    ) {
    }

    override val dimAmount: Float
        get() = 0.7f

    fun initWriteImageView() {
        // Throws if the layout lacks the write image view.
        writeImageView = rootView.findViewById<View>(ErrorViewIds.writeImageView)!!
    }

    companion object {
        /**
         * Returns the companion object itself.
         */
        val instance get() = this

        /** Shows the dialog for the screenshot; the listener hears the tap and the dismissal. */
        fun show(activity: Activity, model: ScreenshotModel, listener: ScreenshotModel.ConfirmListener): Dialog {
            val dialog = ScreenshotWriteDialog(activity)
            // Set before show because the click handler reads both and forces the model non-null.
            dialog.viewModel = model
            dialog.presenter = listener
            dialog.show()
            return dialog
        }
    }

}
