package dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import app.dialog.ButtonDialog
import app.dialog.ListDialog
import app.feed.list.picker.BoardPicker.BoardPickerItem
import res.LayoutIds
import res.ResourceIds

/**
 * Builds the SDK's confirm and notice dialogs on ButtonDialog, and the full-screen view dialog.
 */
object ConfirmDialog {

    /** Two-button confirm: ok and cancel labels are string resources. */
    fun show(
        activity: Activity, title: String?, message: String,
        okRes: Int, onOk: ((DialogInterface, Int) -> Unit?)?,
        cancelRes: Int, onCancelClick: ((DialogInterface, Int) -> Unit)?,
        onCancel: ((DialogInterface) -> Unit)?, onDismiss: ((DialogInterface) -> Unit)?,
        cancelOnTouchOutside: Boolean
    ): Dialog {
        val dialog = build(activity, title, message)
        // Touching outside only cancels when asked to. A cancel from outside or back reaches
        // onCancel, not onCancelClick.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)
        onCancel?.let { dialog.setOnCancelListener(it) }
        // setButtons takes three label and listener pairs: cancel first, the middle pair left
        // null, ok last.
        dialog.setButtons(
            activity.getString(cancelRes), onCancelClick?.let { DialogInterface.OnClickListener(it) },
            null, null,
            activity.getString(okRes), onOk?.let { ok -> DialogInterface.OnClickListener { d, w -> ok(d, w) } }
        )
        dialog.show()
        // ButtonDialog makes itself its dismiss listener in onCreate, so this one is set after.
        onDismiss?.let { dialog.setOnDismissListener(it) }
        return dialog
    }

    /** The same confirm with listener objects (the web page's JS dialogs). */
    fun show(
        activity: Activity, title: String?, message: String,
        okRes: Int, onOk: DialogInterface.OnClickListener?,
        cancelRes: Int, onCancelClick: DialogInterface.OnClickListener?,
        onCancel: DialogInterface.OnCancelListener?, onDismiss: DialogInterface.OnDismissListener?,
        cancelOnTouchOutside: Boolean
    ): Dialog = show(
        activity, title, message,
        okRes, onOk?.let { l -> { d: DialogInterface, w: Int -> l.onClick(d, w) } },
        cancelRes, onCancelClick?.let { l -> { d: DialogInterface, w: Int -> l.onClick(d, w) } },
        onCancel?.let { l -> { d: DialogInterface -> l.onCancel(d) } },
        onDismiss?.let { l -> { d: DialogInterface -> l.onDismiss(d) } },
        cancelOnTouchOutside
    )

    /** Notice with an ok button; subMessage (e.g. a date) is shown under the message. */
    fun show(
        activity: Activity, message: String, subMessage: String? = null,
        clickListener: ((DialogInterface, Int) -> Unit)? = null
    ): Dialog {
        // A null or empty subMessage shows the message alone. Otherwise a blank line separates the
        // two.
        val text = if (subMessage.isNullOrEmpty()) message else message + "\n\n" + subMessage
        // No title, so build hides the title view.
        val dialog = build(activity, null, text)
        dialog.setButtons(
            null, null, null, null,
            activity.getString(ResourceIds.ok), clickListener?.let { DialogInterface.OnClickListener(it) }
        )
        dialog.show()
        return dialog
    }

    /** Shows a view (e.g. full-screen video) in a dialog of its own. */
    fun showView(context: Context, view: View?, onDismiss: (DialogInterface) -> Unit): Dialog {
        val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // With a null view the dialog shows empty but can still be dismissed.
        if (view != null) {
            (view.parent as? ViewGroup)?.removeView(view)
            dialog.setContentView(view)
        }
        dialog.setOnDismissListener(onDismiss)
        dialog.show()
        return dialog
    }

    /** A list to pick one row from (the board picker); the selected row is shown bold. */
    fun showList(
        activity: Activity, title: String?, items: List<BoardPickerItem>, selected: String?,
        onClick: View.OnClickListener, onCancel: DialogInterface.OnCancelListener?
    ): Dialog {
        val dialog = ListDialog(activity)
        // The layout is set before setItems fills it.
        dialog.setContentView(LayoutIds.listDialog)
        dialog.setItems(items, title, selected, onClick)
        // A null onCancel leaves the dialog with no cancel listener.
        dialog.setOnCancelListener(onCancel)
        dialog.show()
        return dialog
    }

    private fun build(activity: Activity, title: String?, message: String): ButtonDialog {
        val dialog = ButtonDialog(activity)
        dialog.setContentView(LayoutIds.buttonDialog)
        dialog.bindViews()
        // A null or empty title hides the title view rather than leaving an empty line.
        if (title.isNullOrEmpty()) dialog.titleView.visibility = View.GONE else dialog.titleView.text = title
        dialog.contentView.text = message
        return dialog
    }
}
