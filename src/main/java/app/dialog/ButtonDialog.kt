/*
 * Sets up a themed dialog with a title, content text and up to three text buttons. bindViews looks
 * up every view and must run before setButtons, which reads the lateinit fields it fills.
 * setButtons shows each button that has a label and wires its click to call the caller's listener
 * and then dismiss the dialog. A button without a label is hidden. onCreate registers the dialog
 * as its own dismiss listener.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import res.ErrorViewIds

/**
 * A dialog with a title, a content text and negative, neutral and positive buttons.
 */

class ButtonDialog : ThemedDialog, DialogInterface.OnDismissListener {
    lateinit var titleView: TextView

    lateinit var contentView: TextView

    lateinit var buttonContainer: LinearLayout

    lateinit var negativeButton: TextView

    lateinit var neutralButton: TextView

    lateinit var positiveButton: TextView

    constructor(context: Context) : super(context)

    /**
     * requireViewById throws if an id is missing, so this works only once the dialog's content
     * view with these ids is in place. Reading any field before this call throws
     * UninitializedPropertyAccessException.
     */
    fun bindViews() {
        titleView = requireViewById(ErrorViewIds.titleView)
        contentView = requireViewById(ErrorViewIds.contentView)
        buttonContainer = requireViewById(ErrorViewIds.buttonContainer)
        negativeButton = requireViewById(ErrorViewIds.buttonDefaultNegative)
        neutralButton = requireViewById(ErrorViewIds.buttonDefaultNeutral)
        positiveButton = requireViewById(ErrorViewIds.buttonDefaultPositive)
    }

    /**
     * Each button is handled the same way. Non-null, non-empty text becomes the label and gets a
     * click handler; null or empty text sets GONE, so the button takes no space in
     * buttonContainer.
     */
    fun setButtons(negativeButtonText: String?, negativeListener: DialogInterface.OnClickListener?,
                   neutralButtonText: String?, neutralListener: DialogInterface.OnClickListener?,
                   positiveButtonText: String?, positiveListener: DialogInterface.OnClickListener?) {
        negativeButton?.let { negativeButton ->
            if (!isTextEmpty(negativeButtonText)) {
                negativeButton.text = negativeButtonText
                negativeButton.setOnClickListener { view: View? ->
                    onNegativeClicked(
                            negativeListener,
                            this, view)
                }
            } else {
                negativeButton.visibility = View.GONE
            }
        }

        // The neutral button is always hidden
        neutralButton?.let { neutralButton ->
            if (!isTextEmpty(null)) {
                neutralButton.text = null
                neutralButton.setOnClickListener { view: View? ->
                    onNeutralClicked(
                            null,
                            this, view)
                }
            } else {
                neutralButton.visibility = View.GONE
            }
        }

        positiveButton?.let { positiveButton ->
            if (!isTextEmpty(positiveButtonText)) {
                positiveButton.text = positiveButtonText
                positiveButton.setOnClickListener { view: View? ->
                    onPositiveClicked(
                            positiveListener,
                            this, view)
                }
            } else {
                positiveButton.visibility = View.GONE
            }
        }
    }

    /**
     * Example: null and "" both return true, but " " (one space) returns false, so a blank-looking
     * label still shows its button.
     */
    fun isTextEmpty(text: String?): Boolean {
        return text == null || text.isEmpty()
    }

    /* Events */

    private fun onNegativeClicked(listener: DialogInterface.OnClickListener?, dialog: ButtonDialog, view: View?) {
        // The listener runs before dismiss, so it still sees the dialog showing. A null listener
        // means the click only dismisses.
        listener?.onClick(dialog, 0)
        dialog.dismiss()
    }

    private fun onNeutralClicked(listener: DialogInterface.OnClickListener?, dialog: ButtonDialog, view: View?) {
        listener?.onClick(dialog, 0)
        dialog.dismiss()
    }

    private fun onPositiveClicked(listener: DialogInterface.OnClickListener?, dialog: ButtonDialog, view: View?) {
        listener?.onClick(dialog, 0)
        dialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here means onDismiss is called on every dismissal, including those from the
        // button handlers.
        setOnDismissListener(this)
    }

    override fun onDismiss(dialogInterface: DialogInterface?) {}
}
