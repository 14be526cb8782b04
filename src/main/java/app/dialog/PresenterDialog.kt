/*
 * Base for dialogs kept on a DialogStack that also report their dismissal to a presenter.
 * Subclasses build their UI in setupContent, which runs from onCreate after the parent setup.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import res.AppStyles
import lifecycle.LifecycleOwnerHolder
import app.ui.dialog.BaseDialog
import app.ui.dialog.DialogStack

/**
 * A [Dialog] that is compatible with both a [DialogStack] and an external [DialogPresenter].
 *
 * Classes extending [PresenterDialog] should implement [setupContent] over [onCreate].
 */
abstract class PresenterDialog<VM, P : DialogPresenter>(
        context: Context) : BaseDialog(context, LifecycleOwnerHolder().lifecycle,
        AppStyles.dialogTheme) {

    var viewModel: VM? = null

    /**
     * dismiss reads this field, so dismissing before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: P

    override fun dismiss() {
        // The presenter is notified before super.dismiss, while the dialog is still showing.
        presenter.onDismissed(this)
        super.dismiss()
    }

    override fun onPushed(stackRecord: DialogStack.StackRecord, index: Int) {}

    override fun onPopped(stackRecord: DialogStack.StackRecord, index: Int) {}

    abstract fun setupContent(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContent(savedInstanceState)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // Only touches that no view inside the dialog consumed reach here, so lifting a finger
            // on such an area closes the dialog. Returning false reports the event as unhandled.
            MotionEvent.ACTION_UP -> dismiss()
        }

        return false
    }

    override fun show() {
        super.show()
    }
}
