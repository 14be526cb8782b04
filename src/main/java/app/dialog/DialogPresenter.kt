package app.dialog

import android.content.DialogInterface

/**
 * A presenter that is notified when its dialog is dismissed.
 */
interface DialogPresenter {
    /** On dialog dismissed. */
    fun onDismissed(dialog: DialogInterface)
}
