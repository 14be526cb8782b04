/*
 * Attaches a fragment's view to a parent when invoked. The view fills the parent in both
 * dimensions, is made visible and is recorded in the stack transaction. Nothing happens if either
 * the view or the parent is null.
 */
package app.ui.dialog

import android.view.View
import android.view.ViewGroup
import app.ui.BaseFragment

internal class AttachViewAction(
    private val view: BaseFragment?,
    private val parent: ViewGroup?,
    private val holder: DialogStack.StackTransaction,
) : () -> Unit {

    override fun invoke() {
        if (view != null && parent != null) {
            val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            parent.addView(view, lp)
            view.parentView = parent
            view.setVisibility(View.VISIBLE)
            holder.view = view
        }
    }

}
