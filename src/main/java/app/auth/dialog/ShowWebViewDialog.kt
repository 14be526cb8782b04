/*
 * Attaches a WebViewFragment to the current dialog's stack and shows the dialog. Nothing happens
 * when AppState.currentFragment is null.
 */
package app.auth.dialog

import android.view.ViewGroup
import app.ui.BaseFragment
import app.ui.dialog.AttachViewAction
import com.navercorp.nng.android.sdk.ui.WebViewFragment

internal class ShowWebViewDialog(
   private val view: WebViewFragment,
   private val onDismiss: () -> Unit
) : () -> Unit {

   override fun invoke() {
      val callback = object : BaseFragment.PendingAction {
         override fun onRestore() {
            // onDismiss runs when the pending action is restored.
            onDismiss()
         }
      }
      AppState.currentFragment?.let { dialog ->
         dialog.stack.runWhenStarted {
            val manager = this
            with(this@ShowWebViewDialog.view) {
               runOrDefer(callback)
               if (this is WebViewFragment) {
                  pageFinishedListener = dialog
               }
               keyboardDetector = dialog.keyboardDetector
               bindViewPagerCallback(dialog.indicator)
               manager.callbacks.add(
                  AttachViewAction(
                     this,
                     dialog.contentView as ViewGroup,
                     manager
                  )
               )
               manager.pushRecord(getTagName())
            }
         }
         // Skips show when the dialog is already visible or has no window.
         if (!dialog.isShowing && dialog.window != null) {
            dialog.show()
         }
      }
   }
}
