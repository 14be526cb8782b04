/*
 * Wraps an AppDialog that shows a message text and a Lottie animation over a transparent window.
 * The constructor builds the dialog and looks up both views once. The show methods set the text,
 * start the animation and show the dialog, while dismiss cancels the animation before closing.
 * Each public path returns early when the context is a finishing Activity.
 */
package ui.loading

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import dialogs.AppDialog
import progress.ProgressLayouts
import progress.ProgressViewIds

class LoadingDialog(private val context: Context) {
    private val dialog: AppDialog
    private var titleView: AppCompatTextView? = null
    private var animationView: LottieAnimationView? = null
    private fun setupDialog(cancelListener: DialogInterface.OnCancelListener?) {
        dialog.setCancelable(true)
        val window = dialog.window
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(ProgressLayouts.loadingDialog)
        // findViewById yields null when the layout lacks the id, which is why later calls reach
        // these views through safe calls.
        titleView = dialog.findViewById(ProgressViewIds.messageText)
        animationView = dialog.findViewById(ProgressViewIds.animationView)
    }

    fun dismiss() {
        if (context.isFinishing) {
            return
        }
        // Checking isShowing first makes repeated dismiss calls do nothing.
        if (dialog.isShowing) {
            val animation = animationView
            // Called before dismissing, paired with playAnimation() in showMessageCancelable.
            animation?.cancelAnimation()
            dialog.dismiss()
        }
    }

    /**
     * Resolves the string resource, then follows the same path as showMessage, with no cancel
     * listener.
     */
    fun showMessageRes(messageRes: Int) {
        val str = context.getResources().getString(messageRes)
        showMessage(str)
    }

    fun showMessage(msg: String) {
        showMessageCancelable(msg, null)
    }

    fun showMessageCancelable(msg: String, cancelListener: DialogInterface.OnCancelListener?) {
        if (context.isFinishing) {
            return
        }
        titleView?.setText(msg)
        // A null listener leaves any listener set by an earlier call in place, since the listener
        // is only ever replaced and never cleared.
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener)
        }
        val animation = animationView
        animation?.playAnimation()
        dialog.show()
    }

    init {
        dialog = AppDialog(context)
        setupDialog(null)
    }
}
