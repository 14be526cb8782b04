/*
 * Fill in message, positiveText and positiveListener, then call create. Each call builds a new
 * ButtonDialog from the current field values, with its title hidden and the message as its
 * content.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import res.LayoutIds

/**
 * Builds a one-button alert (the web page's JS alert) on ButtonDialog.
 */
class AlertBuilder(private val activity: Activity) {
    val context: Context get() = activity
    var message: String? = null
    var positiveText: String? = null
    var positiveListener: DialogInterface.OnClickListener? = null

    fun create(): Dialog {
        val dialog = ButtonDialog(activity)
        dialog.setContentView(LayoutIds.buttonDialog)
        dialog.bindViews()
        dialog.titleView.visibility = View.GONE
        dialog.contentView.text = message
        // Only the last two arguments carry values, positiveText and positiveListener; null is
        // passed for each of the four slots before them.
        dialog.setButtons(null, null, null, null, positiveText, positiveListener)
        return dialog
    }
}
